package com.telradex.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Convenience wrapper class to access the external storage
 */
public class ExternalStorage {
	private static FxLog log = LogFactory.getLogger(ExternalStorage.class);
	
	private BroadcastReceiver mediaReceiver;
	
	private final Context context;
	private Throwable error;
	
	private boolean readable = false;
	private boolean writable = false;
	
	/**
	 * Both are stacks, so the task or callback added last runs first.
	 */
	private final Stack<StorageTask> tasks;
	private final Stack<StorageCallback> callbacks;
	private ErrorHandler errorHandler;
	
	/**
	 * flag whether to listen for media state changes.
	 * It is set if the medium is not mounted in the beginning.
	 */
	private boolean listenForMedia = true;
	
	public ExternalStorage(Context context) {
		this.context = context;
		this.tasks = new Stack<StorageTask>();
		this.callbacks = new Stack<StorageCallback>();
		
		checkInitialMount();
	}

	/**
	 * A read-only mount does not count as mounted here.
	 */
	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

    /**
     * Return the directory full path of the application specific
     * directory on external storage defined by package name:
     * <code>${sdcard}/Android/data/${packagename}/subPath</code>
     *
     * @param subPath subdirs inside of the package directory
     * @return absolute path to the sub directory or null if not available
     */
    public File getPackageDir(String subPath) {
        File result = null;
        String estate = Environment.getExternalStorageState();
        log.info("external storage is:" + estate);
        File extStoreDir = Environment.getExternalStorageDirectory();
        if(extStoreDir == null) {
            log.error("no external storage medium in Environment");
        } else {
            if(log.isTraceEnabled()) {
                log.debug("external storage dir:" + extStoreDir.getAbsolutePath());
            }
            if(extStoreDir.canWrite()) {
                // the package dir is:
                //  ${sdcard}/Android/data/${applicationPackage}/
                File androidDir = new File(extStoreDir, "Android");
                File dataDir = new File(androidDir, "data");
                File appDir = new File(dataDir, context.getPackageName());
                // The directory is neither created nor checked. The result is null when no storage
                // directory exists or it is not writable.
                result = new File(appDir, subPath);
                if (log.isTraceEnabled()) {
                    log.debug("requested storage dir:" + result.getAbsolutePath() +
                            " exists=" + result.exists() +
                            " r=" + result.canRead() + " w=" + result.canWrite());
                }
            }
        }
        return result;
    }

	/**
	 * Returns the sub directory inside the application folder below the
	 * TELRADEX directory of the external storage, or null if not available.
	 */
	public File getStorageSubDir(String subPath) {
		File result = null;
		String estate = Environment.getExternalStorageState();
		log.info("external storage is:" + estate);
		File extStoreDir = Environment.getExternalStorageDirectory();
		if(extStoreDir == null) {
			log.error("no external storage medium in Environment");
		} else {
			if(log.isTraceEnabled()) {
				log.debug("external storage dir:" + extStoreDir.getAbsolutePath());
			}
			if(extStoreDir.canWrite()) {
				// find or create base dir
				String[] dirsInStoreDir = extStoreDir.list(new FilenameFilter(){
					public boolean accept(File dir, String name) {
						// Matching ignores case, so an existing "Telradex" or "telradex" directory is
						// reused instead of a second one being created.
						return name.equalsIgnoreCase("TELRADEX");
					}
				});
				File telradexDir;
				if(dirsInStoreDir == null || dirsInStoreDir.length == 0) {
					telradexDir = new File(extStoreDir, "TELRADEX");
					// The mkdirs result is not checked here; a failure shows up when appDir.mkdirs
					// below fails.
					telradexDir.mkdirs(); //lazy creation
				} else {
					// take the lexically first match
					SortedSet<String> set = new TreeSet<String>();
					set.addAll(Arrays.asList(dirsInStoreDir));
					String telradexDirName = set.first();
					telradexDir = new File(extStoreDir, telradexDirName);
				}
				String appDirName = getAppFolderName();
				File appDir = new File(telradexDir, appDirName);

				if(appDir.exists()) {
					result = new File(appDir, subPath);
					if(log.isTraceEnabled()) {
						log.debug("requested storage dir:" + result.getAbsolutePath() +
							" exists=" + result.exists() +
							" r=" + result.canRead() + " w=" + result.canWrite());
					}
				} else {
					if(appDir.mkdirs()) {
						result = new File(appDir, subPath);
						if(log.isTraceEnabled()) {
							log.debug("requested storage dir:" + result.getAbsolutePath() +
								" exists=" + result.exists() +
								" r=" + result.canRead() + " w=" + result.canWrite());
						}
					} else {
						if(log.isTraceEnabled()) {
							log.debug("cannot create dirs:" + appDir.getAbsolutePath() +
								" exists=" + appDir.exists() +
								" r=" + appDir.canRead() + " w=" + appDir.canWrite());
						}
					}
				}

			}
		}
		return result;		
	}
	
	private String getAppFolderName() {
		String fullClassName = context.getApplicationInfo().className;
		int dotIndex = fullClassName.lastIndexOf('.');
		String simpleName = fullClassName.substring(dotIndex + 1);
		// For example, "com.example.DemoApplication" gives "Demo". A bare "Application" has index
		// 0, fails the > 0 test and is kept unchanged.
		int appStringIndex = simpleName.lastIndexOf("Application");
		if(appStringIndex > 0) {
			return simpleName.substring(0, appStringIndex);
		}
		return simpleName;		
	}
	
	public void addTask(StorageTask task) {
		tasks.add(task);
		// Monitoring starts only when a task lands on an empty stack. Tasks added while others are
		// pending wait for the loop that is already running.
		if(tasks.size() == 1) {
			startMonitoring();
		}
	}
	
	private void checkInitialMount() {
		// This is fixed at construction. When the medium was mounted, no receiver is ever
		// registered.
		listenForMedia = !isMounted();
	}
	
	private void updateMediaState() {
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			writable = true;
			readable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			readable = true;
			writable = false;
		} else {
			writable = false;
			readable = false;
		}
		// This runs at start and again on every mount or removal broadcast, so pending tasks
		// resume once the medium is back.
		processTasks();
	}

	private void startMonitoring() {
		if(listenForMedia) {
			mediaReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					updateMediaState();
				}
			};
			IntentFilter f = new IntentFilter();
			f.addAction(Intent.ACTION_MEDIA_MOUNTED);
			f.addAction(Intent.ACTION_MEDIA_REMOVED);
			context.registerReceiver(mediaReceiver, f);
			// The receiver only reports later changes, so the current state is read once right
			// away.
			updateMediaState(); // initialize flags and run tasks
		} else {
			// Without a receiver the flags are set directly and the tasks run at once.
			readable = true;
			writable = true;
			processTasks();
		}
	}
	
	private void stopMonitoring() {
		context.unregisterReceiver(mediaReceiver);
	}

	/**
	 * Handles pending tasks & callbacks
	 */
	private void processTasks() {
		Object current = null;
		// Afterwards, error holds the throwable of the task or callback that stopped this run, or
		// null.
		error = null; // reset error condition		
		
		// Each pass pops at most one task and one callback, so the two stacks drain in step. The
		// loop runs only while the medium is both readable and writable.
		while(readable && writable) {
			// tasks or callbacks left?
		    boolean withTasks = this.tasks.size() > 0;
		    boolean withCallbacks = callbacks.size() > 0;
			
			if(withTasks) {
                try {
                    current = this.tasks.pop();
                    StorageTask task = (StorageTask)current;
                    task.execute(this);
                } catch(Throwable t) {
                    error = t;
                    if(errorHandler != null) {
                        errorHandler.onError(this, t, current);
                    }
                    // Returning leaves the remaining tasks and callbacks queued and the receiver
                    // registered, so the next broadcast retries them.
                    return;
                }
			}
			
			if(withCallbacks) {
                try {
                    current = callbacks.pop();
                    StorageCallback callback = (StorageCallback)current;
                    callback.execute(this);
                } catch(Throwable t) {
                    error = t;
                    if(errorHandler != null) {
                        errorHandler.onError(this, t, current);
                    }
                    return;
                }
			}
			
			if(withTasks || withCallbacks) {
				continue;
			}
			// nothing left to do
			if(listenForMedia) {
				stopMonitoring();
			}
			break;
		}
	}

	/**
	 * Loader for properties from external storage.
	 *
	 * If the requested file could not be found or read
	 * an empty properties object is returned.
	 */
	public Properties loadProperties(String name) {
		Properties p = new Properties();
		File propertiesFile = getPackageDir(name);
		// A missing or unreadable file yields an empty Properties object, not null.
		if(propertiesFile != null && propertiesFile.exists() && propertiesFile.canRead()) {
			InputStream in;
			try {
				in = new FileInputStream(propertiesFile);
				p.load(in);
				in.close();
			} catch (Exception e) {
				// Entries read before the failure stay in p.
				log.error("unable to read properties" + propertiesFile.getAbsolutePath());
			}
		} else {
			log.debug("no properties '" + name + "' " + (propertiesFile != null ? propertiesFile.getAbsolutePath() : "null"));
		}
		return p;
	}
	
	/**
	 * Any Throwable from execute is passed to the ErrorHandler and stops processing.
	 */
	public static interface StorageTask {
		
		/**
		 * Called from the ExternalStorage instance when
		 * the medium is readable and writable.
		 */
		void execute(ExternalStorage storage) throws IOException;

	}

	public static interface StorageCallback {
		
		/**
		 * Executed after a task
		 * while the media is still readable and writable.
		 */
		void execute(ExternalStorage storage);
		
	}
	
	public static interface ErrorHandler {
		
		/**
		 * source is the StorageTask or StorageCallback that threw.
		 */
		void onError(ExternalStorage storage, Throwable t, Object source);
		
	}

}
