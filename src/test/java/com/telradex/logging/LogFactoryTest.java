/*
 * Covers the logging front end in its Android and log4j modes. Loggers obtained with FileLogWriter
 * write to the default log file from their level on; buildSupportIntent packs that log, the
 * database, preferences and extra files into a zip for a mail intent; and LogConfigurator.initLog
 * replaces the factory with a log4j one that writes a delimited support file. LogFactory.instance
 * and defaultLevel are static, so setUp and tearDown reset them around every test.
 */
package com.telradex.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telradex.android.app.ExternalStorage;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.db.activerecord.NoteRecord;
import com.telradex.android.widget.R;
import com.telradex.log.android.AndroidLoggerFactory;
import com.telradex.log.log4j.Log4jLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogFactoryTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // a fresh factory, so that no writer holds a log file of an earlier test
        LogFactory.instance = new AndroidLoggerFactory();
        LogFactory.setAppContext(ctx);
        // an Application class loaded earlier in this JVM may have lowered it
        LogFactory.defaultLevel = LogLevel.INFO;
    }

    @After
    public void tearDown() {
        // leave the Android factory for other tests, also after initLog
        LogFactory.instance = new AndroidLoggerFactory();
    }

    @Test
    public void loggerWritesToFileLogFromItsLevelOn() throws IOException {
        // The logger is bound to FileLogWriter, so its lines go to the default file that is read
        // below.
        FxLog log = LogFactory.obtainLogger(LogFactoryTest.class, FileLogWriter.class);
        log.info("written");
        // DEBUG lies below the INFO default set in setUp, so this line must not appear.
        log.debug("below the default level");
        // An exception is written as the word Exception followed by its class and message.
        log.error("failed", new IllegalStateException("cause"));
        // as TelradexFaxApplication.onCreate attaches the file log to classes
        LogFactory.attachWriter(FileLogWriter.class, LogLevel.class);
        LogFactory.getLogger(LogLevel.class).warn("attached");

        String text = new String(Files.readAllBytes(FileLogWriter.getDefaultFile().toPath()));
        assertTrue(text.contains("[" + LogFactoryTest.class.getName() + "] <INFO> written"));
        assertTrue(text.contains("<ERROR> Exception java.lang.IllegalStateException: cause"));
        assertTrue(text.contains("[" + LogLevel.class.getName() + "] <WARN> attached"));
        assertFalse(text.contains("below the default level"));
    }

    @Test
    public void supportIntentCarriesZippedLogAndDatabase() throws IOException {
        // The database is closed and its storage mode switched, then NoteRecord opens it writable,
        // so a database file exists for the zip.
        ActiveRecord.closeDatabase();
        ActiveRecord.setDatabaseStorageMode(ctx, ActiveRecord.StorageMode.PRIVATE_DEPRECATED, null);
        new NoteRecord(ctx).getWritableDatabase();
        LogFactory.obtainLogger(LogFactoryTest.class, FileLogWriter.class).warn("please help");

        // An extra file passed as a URI goes into the zip under its own file name.
        File sendLog = new ExternalStorage(ctx).getPackageDir("sendlog.txt");
        Files.write(sendLog.toPath(), "fax #1 sent".getBytes("UTF-8"));

        Intent intent = LogFactory.getInstance().buildSupportIntent("Fax", FileLogWriter.class, new Uri[] { Uri.fromFile(sendLog) });

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(ctx.getString(R.string.support_email), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(".zip"));
        Map<String, String> entries = new HashMap<String, String>();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(stream.getPath()));
        for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
            entries.put(e.getName(), read(zip));
        }
        zip.close();
        assertTrue(entries.get("log.txt").contains("<WARN> please help"));
        // SQLite format 3 is the header every SQLite database file starts with, so the entry holds
        // the database itself.
        assertTrue(entries.get("backup.db").startsWith("SQLite format 3"));
        assertTrue(entries.containsKey("prefs.properties"));
        assertEquals("fax #1 sent", entries.get("sendlog.txt"));
    }

    @Test
    public void initLogSwitchesToLog4jWritingTheSupportLog() throws IOException {
        Properties levels = new Properties();
        levels.setProperty("quiet", "ERROR");
        // The properties map logger names to levels, here quiet to ERROR; the file name becomes
        // the support log in the logs package directory, and the debug line below relies on the
        // DEBUG level passed last.
        LogConfigurator.initLog(levels, "support.csv", ctx, Level.DEBUG);

        assertTrue(LogFactory.getInstance() instanceof Log4jLoggerFactory);
        LogFactory.getLogger(LogFactoryTest.class).debug("to log4j");
        FxLog quiet = ((Log4jLoggerFactory) LogFactory.getInstance()).getLogger("quiet");
        // ERROR from the properties disables WARN for this logger, so its warning must not reach
        // the file.
        assertFalse(quiet.isWarnEnabled());
        quiet.warn("not written");

        File file = new File(new ExternalStorage(ctx).getPackageDir("logs"), "support.csv");
        String text = new String(Files.readAllBytes(file.toPath()));
        // Fields are separated by a degree sign: a field ending in the logger's simple name, one
        // more field, the level and the message; (?s) lets .* cross line breaks.
        assertTrue(text.matches("(?s).*LogFactoryTest\u00B0[^\u00B0]*\u00B0DEBUG\u00B0to log4j.*"));
        assertFalse(text.contains("not written"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.telradex.android.util.FileUtils.copyStream(in, out);
        // ISO-8859-1 maps every byte to one character, so binary entries such as the database
        // survive as text for the prefix check.
        return out.toString("ISO-8859-1");
    }

}
