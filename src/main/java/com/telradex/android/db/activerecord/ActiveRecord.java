package com.telradex.android.db.activerecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.telradex.android.app.ExternalStorage;
import com.telradex.android.platform.LongArrayTrimmer;
import com.telradex.android.util.FileUtils;
import com.telradex.android.data.Money;
import com.telradex.android.db.schema2.TableInfo;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

public abstract class ActiveRecord extends SQLiteOpenHelper {

    /**
     * This is a non-static inner class, so it can only be created from an ActiveRecord instance.
     * As an IllegalStateException it is unchecked.
     */
    public class ActiveRecordException extends IllegalStateException {

        /*
         * Generated Serialversion id
         */
        private static final long serialVersionUID = -1131901502251534559L;

        public ActiveRecordException(String string) {
            super(string);
        }

        public ActiveRecordException(String string, Throwable throwable) {
            super(string, throwable);
        }

    }

    /**
     * Immutable list of ActiveRecord query results backed by a Cursor.
     * 
     */
    public class ResultList<T extends ActiveRecord> implements List<T> {

        private static final String EXC_IMMUTABLE = "ActiveRecordResultList is immutable";

        private static final String EXC_NOT_IMPLEMENTED = "Not implemented";

        /**
         * HashMap Cursor position/ActiveRecord item on current Cursor position
         */
        private HashMap<Integer, ActiveRecord> cacheAllItemsCache;

        /**
         * current cache policy
         */
        private CachePolicy cachePolicy = CachePolicy.NO_CACHE;

        /**
         * int for size of cache window
         */
        private int cacheWindowSize = 30;

        /**
         * int for index of the current cache window (position / cacheWindowSize)
         */
        private int currentCacheWindow = 0;

        /**
         * items of the current cache window
         */
        private ArrayList<ActiveRecord> cacheWindowItemsCache;

        /**
         * List only column names on base of the column names the DB was queried
         * with
         */
        private String[] columnNames;

        /**
         * int for current cursor position for cursor reuse (saves requeries
         * when inserting values)
         */
        private int currentLocation = -1;

        /**
         * ActiveRecord as reusable object for ACTIVERECORD reuse (saves object
         * creation when inserting values)
         */
        private ActiveRecord reusable;

        /**
         * cursor result object
         */
        private Cursor result;

        /**
         * Creates new ActiveRecordResultList
         * 
         * @param result
         */
        protected ResultList(Cursor result) {
            // moveToFirst both tests for rows and positions the cursor. columnNames stays null for
            // an empty result, and get() treats that as no row.
            this.result = result;
            if (result.moveToFirst()) {
                this.columnNames = result.getColumnNames();
            }
        }

        /**
         * Closes the cursor as a last resort if the caller never called close().
         */
        @Override
        protected void finalize() {
            this.close();
        }

        @Override
        public boolean add(T object) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        @Override
        public void add(int index, T object) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        @Override
        public boolean addAll(Collection<? extends T> arg0) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        @Override
        public boolean addAll(int index, Collection<? extends T> arg1) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        /**
         * Closes ActiveRecordResultList
         */
        public void close() {
            if (this.result != null) {
                if (ActiveRecord.this.isTraceEnabled && ActiveRecord.log.isTraceEnabled()) {
                    ActiveRecord.log.debug("Closing DB result Cursor.");
                }
                this.result.close();
                this.result = null;
            }
        }

        @Override
        public boolean contains(Object arg0) {
            throw new UnsupportedOperationException(EXC_NOT_IMPLEMENTED);
        }

        @Override
        public boolean containsAll(Collection<?> arg0) {
            throw new UnsupportedOperationException(EXC_NOT_IMPLEMENTED);
        }

        /**
         * The cache for the current policy is checked first; only on a miss is the cursor
         * positioned and a record built. On an empty result every index returns null instead of
         * throwing.
         */
        @SuppressWarnings("unchecked")
        @Override
        public T get(int index) {
            ActiveRecord result;

            // check the cache
            result = this.retrieveFromCache(index);

            // nothing to return from the cache
            if (result == null) {

                if (this.columnNames == null) {
                    result = null;
                }
                else {
                    // use result set position
                    if (this.result.moveToPosition(index) == false) {
                        throw new IndexOutOfBoundsException("Cannot retrieve result set ActiveRecord from position " + index + " (size=" + this.result.getCount() + ")");
                    }

                    // create item
                    result = this.createItem(this.result);

                    // read current cursor row
                    readCurrentRowIntoRecord(result);

                    // save to cache
                    this.storeInCache(index, result);
                }
            }

            return (T) result;
        }

        /**
         * Returns current ArrayList object Cursor
         */
        public Cursor getCursor() {
            return this.result;
        }

        @Override
        public int indexOf(Object arg0) {
            throw new UnsupportedOperationException(EXC_NOT_IMPLEMENTED);
        }

        @Override
        public boolean isEmpty() {
            return this.result.getCount() == 0;
        }

        @Override
        public int lastIndexOf(Object arg0) {
            throw new UnsupportedOperationException(EXC_NOT_IMPLEMENTED);
        }

        @Override
        public T remove(int index) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        @Override
        public boolean remove(Object object) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        @Override
        public boolean removeAll(Collection<?> arg0) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        @Override
        public boolean retainAll(Collection<?> arg0) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        @Override
        public T set(int arg0, T arg1) {
            throw new UnsupportedOperationException(EXC_IMMUTABLE);
        }

        public void setCachePolicy(CachePolicy newCachePolicy) {
            this.cachePolicy = newCachePolicy;
        }

        /**
         * Sets the current Size of the Cache Window
         * 
         * @param cacheWindowSize
         */
        public void setCacheWindowSize(int cacheWindowSize) {
            // The size must be positive because every index is divided by it in the window
            // arithmetic. The window restarts at 0 and is reallocated, discarding cached items.
            this.cacheWindowSize = cacheWindowSize;
            this.currentCacheWindow = 0;
            this.initCacheWindow();
        }

        @Override
        public int size() {
            return this.result.getCount();
        }

        @Override
        public List<T> subList(int arg0, int arg1) {
            throw new UnsupportedOperationException(EXC_NOT_IMPLEMENTED);
        }

        @Override
        public Object[] toArray() {
            int size = this.size();
            Object[] objs = new Object[size];

            for (int i = 0; i < size; i++) {
                objs[i] = this.get(i);
            }

            return objs;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T[] toArray(T[] contentsArray) {
            T[] result = null;
            int size = this.size();

            if (contentsArray.length < size) {
                if (size > 0) {
                    // A shorter array is replaced by one typed after the first row's runtime
                    // class. A longer one is filled from index 0, and its later slots are left as
                    // they were.
                    result = (T[]) Array.newInstance(this.get(0).getClass(), size);
                }
            }
            else {
                result = contentsArray;
            }

            for (int i = 0; i < size; i++) {
                result[i] = (T) this.get(i);
            }

            return result;
        }

        @Override
        public Iterator<T> iterator() {
            return new ListIterator();
        }

        @Override
        public java.util.ListIterator<T> listIterator() {
            return new ListIterator();
        }

        @Override
        public java.util.ListIterator<T> listIterator(int index) {
            return new ListIterator(index);
        }

        /**
         * Creates a single element
         * 
         * @return ActiveRecord derivate representing a single result row
         * @see ActiveRecord.CachePolicy
         */
        private ActiveRecord createItem(Cursor cursor) {
            ActiveRecord result;

            // With CACHE_REUSE_ONE every row is read into one shared instance, so a record
            // returned earlier changes content when another index is fetched. makeNew clears the
            // key, lists and baselines before the refill.
            if (this.cachePolicy == CachePolicy.CACHE_REUSE_ONE) {
                if (this.reusable == null) {
                    this.reusable = ActiveRecord.this.recordFactory(cursor);
                }
                else {
                    this.reusable.makeNew();
                }
                result = this.reusable;
            }
            else {
                result = ActiveRecord.this.recordFactory(cursor);
            }

            return result;
        }

        /**
         * Retrieves object from cache based on current cache policy and Cursor
         * position
         * 
         * @param index
         * @see ActiveRecord.CachePolicy
         */
        private ActiveRecord retrieveFromCache(int index) {

            ActiveRecord result = null;

            // run threw CachePolicy
            switch (this.cachePolicy) {
            // no caching
            case NO_CACHE:
                break;

            // HashMap based caching
            case CACHE_ALL:
                // The first lookup only creates the map and misses.
                if (this.cacheAllItemsCache == null) {
                    this.cacheAllItemsCache = new HashMap<Integer, ActiveRecord>();
                }
                else {
                    if (this.cacheAllItemsCache.containsKey(index)) {
                        result = this.cacheAllItemsCache.get(index);
                    }
                }
                break;

            case CACHE_WINDOW:
                // Indexes map to slots by modulo within windows of cacheWindowSize rows. With size
                // 30, index 65 lies in window 2, slot 5, and moving there from window 0 empties
                // all slots first.
                if (this.cacheWindowItemsCache == null) {
                    this.initCacheWindow();
                }
                else {
                    // only adjusts the window regarding the current position
                    this.adjustCacheWindowPosition(index);

                    // retrieve current record
                    result = this.cacheWindowItemsCache.get(index % this.cacheWindowSize);
                }
                break;

            // result set cursor reuser
            case CACHE_REUSE_ONE:
                // Hits only for the index read last, since only that row is held.
                if (this.currentLocation == index) {
                    result = this.reusable;
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown CachePolicy " + this.cachePolicy.name());
            }
            return result;
        }

        /**
         * Stores current item in cache based on CachePolicy
         * 
         * @param currentLocation
         */
        private void storeInCache(int currentLocation, ActiveRecord item) {

            // run threw CachePolicy
            switch (this.cachePolicy) {
            // no caching
            case NO_CACHE:
                break;

            case CACHE_ALL:
                if (this.cacheAllItemsCache == null) {
                    this.cacheAllItemsCache = new HashMap<Integer, ActiveRecord>();
                }
                this.cacheAllItemsCache.put(currentLocation, item);
                break;

            case CACHE_WINDOW:
                
                log.trace( "CACHE_WINDOW: storeInCache"); 
                
                // only adjusts the window if necessary based to the location
                this.adjustCacheWindowPosition(currentLocation);

                // retrieve current record (using mod() to always access the
                // right position )
                this.cacheWindowItemsCache.set(currentLocation % this.cacheWindowSize, item);
                break;

            // result set cursor reuser
            case CACHE_REUSE_ONE:

                this.currentLocation = currentLocation;
                break;

            default:
                throw new IllegalArgumentException("Unknown CachePolicy " + this.cachePolicy.name());
            }
        }

        /**
         * Fills the current Cursor row into the given ActiveRecord object and
         * marks it as saved.
         * 
         */
        private void readCurrentRowIntoRecord(ActiveRecord item) {
            if (this.columnNames != null) {
                // The record is marked saved before it is filled, so a later save() updates this
                // row instead of inserting.
                item.isSaved = true;
                for (int i = 0; i < this.columnNames.length; i++) {
                    item.setValue(this.columnNames[i], this.result, i);
                }
            }
        }

        /**
         * Initializes Cache Window (also allocating the memory) for the current
         * size of cacheWindowSize
         * 
         * @see #nullCacheWindow()
         */
        private void initCacheWindow() {
            log.debug( "Initiliazing cache window with size: " + this.cacheWindowSize);

            this.cacheWindowItemsCache = new ArrayList<ActiveRecord>(this.cacheWindowSize);
            this.nullCacheWindow();
        }

        /**
         * Clears cache window from old data and sets all items to null
         * (initializing approach)
         */
        private void nullCacheWindow() {

            if (ActiveRecord.this.isTraceEnabled && ActiveRecord.log.isTraceEnabled()) {
                ActiveRecord.log.debug("Clearing cache window");
            }
            this.cacheWindowItemsCache.clear();
            for (int i = 0; i < this.cacheWindowSize; i++) {
                this.cacheWindowItemsCache.add(null);
            }
        }

        /**
         * Adjusts the cache window regarding the current position.
         * 
         * @param index
         *            for location to adjust
         */
        private void adjustCacheWindowPosition(int index) {
            // Any move to another window empties every slot, so alternating between two windows
            // rereads rows each time.
            int dest = index / this.cacheWindowSize;
            if (dest != this.currentCacheWindow) {
                this.nullCacheWindow();
                this.currentCacheWindow = dest;
            }
        }

        protected class ListIterator implements java.util.ListIterator<T> {

            /**
             * int for actual position
             */
            private int index;

            /**
             * Constructs new ListIterator
             */
            public ListIterator() {
                this.index = 0;
            }

            /**
             * Constructs new ListIterator at the requested index
             * 
             * @param index
             */
            public ListIterator(int index) {
                this.index = index;
            }

            @Override
            public void add(T arg0) {
                throw new UnsupportedOperationException(EXC_IMMUTABLE);
            }

            @Override
            public boolean hasNext() {
                return this.index < ResultList.this.size();
            }

            @Override
            public boolean hasPrevious() {
                return this.index > 0 && ResultList.this.size() > 0;
            }

            @Override
            public T next() {
                return ResultList.this.get(this.index++);
            }

            @Override
            public int nextIndex() {
                return this.index;
            }

            @Override
            public T previous() {
                // The index moves before the read, so previous() right after next() returns the
                // same record again, as java.util.ListIterator specifies.
                return ResultList.this.get(--this.index);
            }

            @Override
            public int previousIndex() {
                return this.index - 1;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException(EXC_IMMUTABLE);
            }

            @Override
            public void set(ActiveRecord object) {
                throw new UnsupportedOperationException(EXC_IMMUTABLE);
            }

        }
    }

    /**
     * Helper structure to store and query Fields with their Annotations
     * Instances
     * 
     */
    private class AnnotatedField {
        /**
         * Pairs a field with its annotation and keeps the hash of the value last read or saved,
         * which change detection compares against.
         */
        public Annotation anno;

        public Field field;

        public int queriedStateObjectHashCode;

        public AnnotatedField(Field field, Annotation anno) {
            this.field = field;
            this.anno = anno;
        }

        /**
         * A field counts as changed only when the hash of its current value differs from the one
         * stored at the last read or save. Null hashes as 0.
         */
        public boolean hasChanged() {
            try {
                int hash = 0;
                Object obj = this.field.get(ActiveRecord.this);

                if (obj != null) {
                    hash = obj.hashCode();
                }

                return hash != this.queriedStateObjectHashCode;
            }
            catch (Exception e) {
                throw new ActiveRecordException("Could not determine field change.", e);
            }
        }

        /**
         * Converts a raw cursor or caller value to the field's type. With isQueriedState, the hash
         * of the resulting value becomes the unchanged baseline. Null becomes 0 or false for
         * primitives and null for object types.
         */
        public void setValue(Object value, boolean isQueriedState) {
            try {
                Class<?> cls = this.field.getType();
                if (cls.isEnum()) {
                    if (value != null) {

                        try {
                            // Enum columns hold the constant name. valueOf is called reflectively
                            // because the enum class is only known at runtime. An unknown name
                            // makes valueOf throw, which arrives wrapped in
                            // InvocationTargetException and is logged rather than rethrown.
                            Method m = cls.getMethod("valueOf", new Class<?>[] { String.class });
                            this.field.set(ActiveRecord.this, m.invoke(cls, value));

                            if (isQueriedState) {
                                this.queriedStateObjectHashCode = this.field.get(ActiveRecord.this).hashCode();
                            }

                            return;
                        }
                        catch (InvocationTargetException e1) {
                            log.error("DB contains illegal enum string constant " + value + " for field " + field.getName());
                            value = null;
                        }
                    }
                    this.field.set(ActiveRecord.this, null);
                }
                else if (cls.isPrimitive()) {

                    String typeName = cls.getName();
                    if (typeName.equals("int")) {
                        if (value == null) {
                            value = new Integer(0);
                        }
                        // The cast needs the matching boxed type, such as an Integer for an int
                        // field. Any other type ends in a ClassCastException, which the catch
                        // below wraps into an ActiveRecordException.
                        this.field.setInt(ActiveRecord.this, (Integer) value);
                    }
                    else if (typeName.equals("float")) {
                        if (value == null) {
                            value = new Float(0);
                        }
                        this.field.setFloat(ActiveRecord.this, (Float) value);
                    }
                    else if (typeName.equals("double")) {
                        if (value == null) {
                            value = new Double(0);
                        }
                        this.field.setDouble(ActiveRecord.this, (Double) value);
                    }
                    else if (typeName.equals("long")) {
                        if (value == null) {
                            value = new Long(0);
                        }
                        this.field.setLong(ActiveRecord.this, (Long) value);
                    }
                    else if (typeName.equals("boolean")) {
                        if (value == null) {
                            value = new Boolean(false);
                        }
                        this.field.setBoolean(ActiveRecord.this, (Boolean) value);
                    }
                    else {
                        throw new ActiveRecordException("Unsupported primitive type: " + typeName);
                    }

                    if (isQueriedState && value != null) {
                        this.queriedStateObjectHashCode = value.hashCode();
                    }
                }
                else {
                    Object obj = null;

                    // Non-primitive values are parsed from their string form. A cursor string, or
                    // any object whose toString gives the expected text, is accepted.
                    if (value != null) {
                        if (cls == String.class) {
                            obj = value;
                        }
                        else if (cls == Integer.class) {
                            obj = new Integer(value.toString());
                        }
                        else if (cls == Long.class) {
                            obj = new Long(value.toString());
                        }
                        else if (cls == Double.class) {
                            obj = new Double(value.toString());
                        }
                        else if (cls == Float.class) {
                            obj = new Float(value.toString());
                        }
                        else if (cls == Uri.class) {
                            obj = Uri.parse(value.toString());
                        }
                        else if (cls == Boolean.class) {
                            // Only the text "1" gives true; "true" or "0" give false.
                            obj = new Boolean(value.toString().equals("1"));
                        }
                        else if (cls == Date.class) {
                            // Expects the pattern of getSQLiteDateFormat(); any other text ends in
                            // an ActiveRecordException.
                            obj = getDateFromDatetimeString(value.toString());
                        }
                        else if (cls == Money.class) {
                            obj = Money.fromStableString(value.toString());
                        }
                        else if (cls == Currency.class) {
                            // The text must be an ISO 4217 code, as written by getValuesArray
                            // through getCurrencyCode.
                            obj = Currency.getInstance(value.toString());
                        }
                        else {
                            throw new ActiveRecordException("Unsupported field type: " + cls.getCanonicalName());
                        }
                    }

                    // When value was null, obj is still null here and the field is cleared.
                    this.field.set(ActiveRecord.this, obj);

                    if (isQueriedState && obj != null) {
                        this.queriedStateObjectHashCode = obj.hashCode();
                    }
                }
            }
            catch (Exception e) {
                throw new ActiveRecordException("Couldn't set value for field " + this.field.getName() + " with " + (value != null ? value.getClass() : value), e);
            }
        }

        /**
         * Takes the current value as the new unchanged baseline without touching the field.
         */
        public void updateHashCode() {
            try {
                int hash = 0;
                Object obj = this.field.get(ActiveRecord.this);

                if (obj != null) {
                    hash = obj.hashCode();
                }

                this.queriedStateObjectHashCode = hash;
            }
            catch (Exception e) {
                throw new ActiveRecordException("ActiveRecord: Couldn't update hash code", e);
            }
        }

    }

    /**
     * The name is matched upper-cased against cursor columns. hasAutoDefaultValue marks columns
     * the database fills on insert, which are read back afterwards. ignoreChanges keeps a column
     * from making the record count as changed.
     */
    @Target({ ElementType.FIELD })
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface Column {
        String name();

        String sqlType() default "TEXT";

        boolean ignoreChanges() default false;

        boolean hasAutoDefaultValue() default false;

        IndexMode index() default IndexMode.NONE;
    }

    /**
     * Marks a field holding the list of one to many related records.
     * 
     */
    @Target({ ElementType.FIELD })
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface HasMany {
        // The annotated field receives an ActiveRecordList built from these values when the record
        // is constructed.
        Class<? extends ActiveRecord> relatedClass();

        String fkName();

        String orderBy() default "";

        boolean lazyLoad() default true;

        boolean dependOnOwner() default false;
    }

    @Target({ ElementType.FIELD })
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface HasOne {
        Class<? extends ActiveRecord> relatedClass();

        String fkName();

        String column();

        boolean lazyLoad() default true;

        boolean dependOnOwner() default false;
    }

    @Target({ ElementType.FIELD })
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface PrimaryKey {
        String name();

        String sqlType() default "INTEGER";
    }

    @Target({ ElementType.TYPE })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Table {
        String name();
    }

    public enum CachePolicy {

        /** no caching */
        NO_CACHE,

        /** caching in windows */
        CACHE_WINDOW,

        /** HashMap caching */
        CACHE_ALL,

        /** Cursor reuser (saves inserting requeries) */
        CACHE_REUSE_ONE

    }

    public enum IndexMode {
        NONE,
        ASC,
        DESC
    }

    public static enum RelationType {
        HAS_MANY,
        HAS_ONE
    }

    /**
     * this enum defines wether we want system wide private DB storage (automatically wiped out with uninstall) or
     * external storage (sdcard)
     * 
     */
    public static enum StorageMode {
        PRIVATE_DEPRECATED, // database handled by SQLiteOpenHelper
        PRIVATE, // database file in the app's private files dir
        EXTERNAL // database file on external storage
    }

    /**
     * insert action
     */
    public final static int INSERT = 1;
    /**
     * INSERT, UPDATE and NO_ACTION are distinct bits so save() can OR its own action with those of
     * the lists. A result of 3 means both an insert and an update took place.
     */
    public final static int NO_ACTION = 0;

    /**
     * update action
     */
    public final static int UPDATE = 2;

    /**
     * Passed to SQLiteOpenHelper and never changed. onCreate and onUpgrade do nothing, since table
     * versions are kept per table in the table info table.
     */
    protected static final int SMART_VERSION = 1;

    /**
     * Marks a subclass that has not set tableVersion, and is passed as fromVersion when a table
     * has no version row.
     */
    protected static final int UNKNOWN_VERSION = -1;
    private static final String EXC_MSG_NOT_INITIALIZED = "ActiveRecord is not initialized, yet. You must call ActiveRecord.setDatabaseStorageMode prior the first use.";
    private static final String EXC_MSG_UNKNOWN_STORAGE_MODE = "Unknown storage mode";
    private static final String TABLE_INFO = "ACTIVERECORD_TABLE_INFO";
    private static List<Class<? extends ActiveRecord>> arClasses;
    private static SQLiteDatabase cachedReadableDatabase;
    private static SQLiteDatabase cachedWritableDatabase;
    private static final boolean TRADE_DB_ACCESS = false;
    private static final String TAG = "ActiveRecord";
    private static SimpleDateFormat sqliteDateFormat;
    private static StorageMode storageMode;
    private static File storageFile;

    private static FxLog log = LogFactory.getLogger(ActiveRecord.class);
    
    
    /**
     * Init DB Name.
     */
    public static String dbName = "default";
    /**
     * Shared by drop() and checkTableVersionCode(), and set once per process.
     */
    private static boolean tableVersionStorageChecked = false;
    private static long lastCheck = 0;

    @JsonIgnore
    private static Properties logProps;

    /**
     * Returns merged WHERE predicate String. Combines the two arguments to a where clause.<br>
     * <br>
     * Example: who is null + age < 10 = who is null and age < 10
     * 
     * @param predicate_1
     *            other predicate predicate
     * @param predicate_2
     *            own predicate predicate
     * @param operator
     *            i.e. AND or OR
     * @return merges predicate
     */
    public static String getMergedPredicates(String predicate_1, String predicate_2, String operator) {
        // Each side is wrapped in parentheses so an OR inside either keeps its meaning. For
        // example, ("FK=?", "A=1 OR B=2", "AND") gives "(FK=?) AND (A=1 OR B=2)". A null side
        // yields the other unchanged; both null yield null.
        if (predicate_1 != null) {
            if (predicate_2 != null) {
                predicate_1 = "(" + predicate_1 + ") " + operator + " (" + predicate_2 + ")";
            }
        }
        else {
            if (predicate_2 != null) {
                predicate_1 = predicate_2;
            }
            else {
                predicate_1 = null;
            }
        }

        return predicate_1;
    }

    /**
     * Merges String predicate arrays
     * 
     * @param values_1
     *            other predicate values
     * @param values_2
     *            own predicate values
     * @return merges predicate values
     */
    public static String[] getMergedPredicateValues(String[] values_1, String[] values_2) {
        String[] result = null;

        // Values keep the order of the merged predicate: values_1 first, then values_2. For
        // example, {"7"} and {"x","y"} give {"7","x","y"}. With one side null, the other array
        // itself is returned.
        if (values_1 != null) {
            if (values_2 != null) {
                int counter = 0;
                result = new String[values_1.length + values_2.length];

                // add other values
                for (int i = 0; i < values_1.length; i++, counter++) {
                    result[counter] = values_1[i];
                }

                // add own values appended at the end
                for (int i = 0, anz = values_2.length + counter; counter < anz; i++, counter++) {
                    result[counter] = values_2[i];
                }
            }
            else {
                result = values_1;
            }
        }
        else if (values_2 != null) {
            result = values_2;
        }

        return result;
    }

    /**
     * SQLite convenience method getting the SimpleDateFormat 
     */
    public static SimpleDateFormat getSQLiteDateFormat() {
        // One lazily created instance is shared by all formatting and parsing in this class.
        if (sqliteDateFormat == null) {
            sqliteDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return sqliteDateFormat;
    }

    /**
     * In PRIVATE_DEPRECATED mode the two cached handles can be the same object, so it is closed
     * only once. Both references are cleared so the next access reopens.
     */
    public static synchronized void closeDatabase() {
        if (cachedReadableDatabase != null) {
            cachedReadableDatabase.close();
        }
        if (cachedWritableDatabase != null && cachedWritableDatabase != cachedReadableDatabase) {
            cachedWritableDatabase.close();
        }
        cachedReadableDatabase = null;
        cachedWritableDatabase = null;
    }

    /**
     * Returns persistent data sqlite db file according to storageMode and context
     * 
     * @param context
     * @return SQLite db file
     */
    public static File getSQLiteDBFile(Context context) {
        // The path is computed once and cached in the static storageFile until
        // setDatabaseStorageMode replaces it. storageMode must already be set.
        if (storageFile == null) {
            switch (storageMode) {
            case PRIVATE:
                storageFile = new File(new File(context.getFilesDir(), "databases"), dbName);
                break;
            case EXTERNAL:
                File packageDir = new ExternalStorage(context).getPackageDir("databases");
                if (packageDir != null) {
                    storageFile = new File(packageDir, dbName);
                }
                else {
                    log.warn("Cannot access external storage. Falling back to private storage.");
                    // The fallback is permanent: storageMode itself becomes PRIVATE, and the
                    // recursive call resolves the private path.
                    storageMode = StorageMode.PRIVATE;
                    return getSQLiteDBFile(context);
                }
                break;
            case PRIVATE_DEPRECATED:
                // SQLiteOpenHelper keeps the database named dbName in the app's databases dir.
                storageFile = context.getDatabasePath(dbName);
                break;
            default:
                break;
            }
        }

       
        
        return storageFile;
    }

    public static void deleteDB(Context context) {

        File dbFile = getSQLiteDBFile(context);

        log.info("deleting db file " + dbFile.getAbsolutePath());
        if (dbFile.exists()) {

            closeDatabase();
            boolean succses = dbFile.delete();
            log.info("deleting db file successfull " + succses);
            if (!succses) {
                dbFile.deleteOnExit();
                log.warn("deleting db file on exit ");
            }

        }
    }

    public static void backupDBAutomatic(final Context context, int dayNum, int errorDialogRssId) {
        // 24L makes the product long. In int arithmetic, 25 days (2,160,000,000 ms) would already
        // exceed Integer.MAX_VALUE. dayNum 7 gives 604,800,000 ms.
        long packageInterval = dayNum * 24L * 60 * 60 * 1000;

        try {
            log.info("backup database to sd");

            File sdDir = Environment.getExternalStorageDirectory();

            if (sdDir == null) {
                log.error("no external storage medium in Environment");

                showOkDialog(context, context.getString(errorDialogRssId));

            }
            //
            if (sdDir.canWrite()) {

              

                File dbFile = getSQLiteDBFile(context);
                long lastModified = dbFile.lastModified();

                // A backup is made only when the database file was last modified longer ago than
                // the interval.
                if ((System.currentTimeMillis() - lastModified) > packageInterval) {

                    backupDB(context, errorDialogRssId);

                }

            }

        }
        catch (Exception e) {
            log.warn("", e);

        }

    }

    public static void backupDB(Context context, int errorDialogRssId) {
        backupDB(context, false, errorDialogRssId);

    }

    public static void backupDB(Context context, boolean autoBackup, int errorDialogRssId) {
    	backupDB(context, autoBackup, null, errorDialogRssId);
    }
    /**
     * takes persistent data, private or external and and copies to
     * accessible sd-card (android.permission.WRITE_EXTERNAL_STORAGE necessary)
     * 
     * @param context
     * @param autoBackup
     *            whether the backup file gets the "_auto" suffix
     * @param currentDir
     *            target backup file or null for a generated one in the backup dir
     * @param errorDialogRssId
     *            string resource shown when storage is not accessible
     */
    public static void backupDB(Context context, boolean autoBackup, File currentDir, int errorDialogRssId) {
        try {
            log.info("ActiveRecordbackup database to sd");

            File sdDir = Environment.getExternalStorageDirectory();

            if (sdDir == null) {
                log.error("no external storage medium in Environment");

                showOkDialog(context, context.getString(errorDialogRssId));

            }
            //
            if (sdDir.canWrite()) {

                
            	File currentDB = getSQLiteDBFile(context);

            	
                log.info("ActiveRecordKontext: " + context);
                ExternalStorage storage = new ExternalStorage(context);

                Calendar cal = Calendar.getInstance();
                String filename;
                if (currentDir != null) {
                	currentDir.getParentFile();
                	
                }else{
	                // Calendar.MONTH is zero-based, hence the +1. The name follows
	                // backup_YYYY_MM_DD_HH_mm with an optional _auto before .db, and
	                // cleanupOldAutoBackups recognises automatic backups by that suffix.
	                filename = String.format("backup_%04d_%02d_%02d_%02d_%02d" + (autoBackup ? "_auto" : "") + ".db", 
	                		cal.get(Calendar.YEAR), 
	                		cal.get(Calendar.MONTH) + 1, 
	                		cal.get(Calendar.DAY_OF_MONTH), 
	                		cal.get(Calendar.HOUR_OF_DAY), 
	                		cal.get(Calendar.MINUTE));
	
	                log.info("backing up to '" + filename + "' in 'backup'");
	                File currentTestDir = storage.getStorageSubDir("backup");
	                log.info("ActiveRecordDirectory: " + currentTestDir);
	                currentDir = new File(currentTestDir, filename);
	
	                // Prepare logging, in the backup dir made on first use
	                currentTestDir.mkdirs();
	                File backupLog = new File(currentTestDir, "backup.log");
	                // Appends one entry per generated backup together with a stack trace,
	                // recording which caller triggered it.
	                FileWriter fw = new FileWriter(backupLog, true);
	                PrintWriter pw = new PrintWriter(fw);
	
	                pw.println(new Date() + "--" + filename + "--");
	                Throwable t = new Throwable();
	                t.printStackTrace(pw);
	                pw.flush();
	                pw.close();
	                
	                log.info("auto backup db", t);
                }
                
                
                log.info("backing up to " + currentDir.getAbsolutePath());
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    if (!currentDir.exists()) {
                    	File file = currentDir.getParentFile();
						if (!file.exists()) {
							file.mkdirs();
						}
                    }
                    // Runs before the new file is opened, so the backup being written is never
                    // among the files it deletes.
                    cleanupOldAutoBackups(currentDir.getParentFile());
                    FileChannel dst = new FileOutputStream(currentDir).getChannel();
                    // The cached handles are closed before the copy; later database access reopens
                    // them.
                    closeDatabase();
                    dst.transferFrom(src, 0, src.size());
                    
                    src.close();
                    dst.close();

                }
            }
            else {
                log.info("cant write to sd card");

                showOkDialog(context, context.getString(errorDialogRssId));

            }
        }
        catch (Exception e) {
            log.warn("", e);

        }
    }
    
    /**
     * Keeps one automatic backup per day of age and deletes the others. Runs at most once a day.
     */
    private static void cleanupOldAutoBackups(final File newBackupName) {
		// lastCheck is static and starts at 0, so the first call in a process always runs, and
		// later ones run at most once per DAY_IN_MILLIS.
		if (System.currentTimeMillis() - lastCheck < DateUtils.DAY_IN_MILLIS) {
			return;
		}
		
		lastCheck = System.currentTimeMillis();
		
		File[] autoBackups = newBackupName.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return (pathname.getName().endsWith("_auto.db"));
			}
		});
		
		SortedMap<Long, ArrayList<File>> categories = new TreeMap<Long, ArrayList<File>>();
		ArrayList<File> filesToKeep = new ArrayList<File>();
		
		int totalCount = 0;
		for (File file : autoBackups) {
			totalCount++;
			long age = System.currentTimeMillis() - file.lastModified();
			// Backups younger than one day are all kept.
			if (age > DateUtils.DAY_IN_MILLIS) {
				// Backups are grouped by whole days of age. A backup 2.5 days old goes into the
				// 2-day bucket; one 3.2 days old goes into the 3-day bucket.
				long categoryKey = (age / DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS;
				ArrayList<File> files = categories.get(categoryKey);
				if (files == null) {
					files = new ArrayList<File>();
					categories.put(categoryKey, files);
				}
				files.add(file);
			} else {
				filesToKeep.add(file);
			}
		}
		
		Iterator<ArrayList<File>> iterator = categories.values().iterator();
		
		int testCount = 0;
		while (iterator.hasNext()) {
			ArrayList<File> files = iterator.next();
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				testCount++;
				long age = System.currentTimeMillis() - file.lastModified();
				Date diff = new Date(age);
				String filename = file.getAbsolutePath();
				// Only the first file of each bucket, in listFiles order, is kept; the rest of the
				// bucket is deleted.
				if (i == 0) {
					filesToKeep.add(file);
					log.info("keep " + filename);
				} else {
					log.warn("delete " + filename);
					file.delete();
				}
			}
		}
		
		log.debug(totalCount + "==" + testCount);
		
		
	}

	public static void showOkDialog(Context context, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        // AlertDialog needs a Looper on the calling thread, so one is prepared for a thread that
        // has none.
        Looper l = Looper.myLooper();
        if (l == null) {
            Looper.prepare();
        }

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * takes external backup and sets in appliction private data.
     * (android.permission.WRITE_EXTERNAL_STORAGE necessary)
     * 
     * @param context
     * @param fileName
     *            name of the backup file in the backup dir
     * @param errorDialogRssId
     *            string resource shown when storage is not readable
     */
    public static void restoreDB(Context context, String fileName, int errorDialogRssId) {
        try {

            log.info("restore db file: " + fileName);

            if (Environment.getExternalStorageDirectory().canRead()) {

                ExternalStorage storage = new ExternalStorage(context);

                File currentDir = storage.getStorageSubDir("backup");
                File importDB = new File(currentDir, fileName);

                File dataDir = getSQLiteDBFile(context).getParentFile();

                // The restored file is written under dbName inside the directory of the current
                // database file.
                File exportDB = new File(dataDir, dbName);
                if (importDB.exists()) {
                    FileChannel src = new FileInputStream(importDB).getChannel();
                    FileChannel dst = new FileOutputStream(exportDB).getChannel();
                    // The cached handles are closed so that later access opens the restored
                    // contents.
                    closeDatabase();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                }
            }
            else {
                log.info("cant read from sd card");
                showOkDialog(context, context.getString(errorDialogRssId));

            }
        }
        catch (Exception e) {
            log.warn("", e);

        }
    }

    /**
     * Returns static fixed storage mode
     */
    public static StorageMode getStorageMode() {
        return storageMode;
    }

    /**
     * Sets database storage mode.
     * 
     * @param context
     * @param mode
     *            private or external sd card/arbitrary
     * @param storageFile
     *            file location if external otherwise can be null
     */
    public static void setDatabaseStorageMode(Context context, StorageMode mode, File storageFile) {
        storageMode = mode;
        // A non-null file overrides the path derived from the mode. With null, the path is
        // computed from the mode right away, except in PRIVATE_DEPRECATED.
        ActiveRecord.storageFile = storageFile;
        if (storageMode != StorageMode.PRIVATE_DEPRECATED) {
            // determines the storage file if it is not set
            getSQLiteDBFile(context);
        }
    }

    /**
     * (Re)locating database file regarding new storage mode
     * 
     * @param context
     *            e.g. application context
     * @param newMode
     * @param newFile
     */
    public static void changeStorageMode(Context context, StorageMode newMode, File newFile) {
        if (storageFile == null || storageMode == null) {
            setDatabaseStorageMode(context, newMode, newFile);
        }
        else {
            // The file is moved only when both the file and the mode differ from the current ones.
            if (!storageFile.equals(newFile) && !storageMode.equals(newMode)) {
                // storage mode has changed

                log.info("Moving database file to new target location");

                // remember old file
                File oldFile = storageFile;

                // free resources
                closeDatabase();

                // register new storage mode
                setDatabaseStorageMode(context, newMode, newFile);

                // read new location
                File newFileReread = getSQLiteDBFile(context);

                // The cached handles were closed above, so no open connection points at the old
                // file while it is moved.
                if (!oldFile.equals(newFileReread)) {

                    // move the db file to its new location
                    FileUtils.moveFile(oldFile, newFileReread);
                }
            }
        }
    }

    /**
     * Provides AppContext to ActiveRecordInstance
     */
    @JsonIgnore
    protected Context context;

    /**
     * Name of the database table
     */
    protected String tableName;

    /**
     * Version of the database table
     */
    protected int tableVersion = UNKNOWN_VERSION;

    /**
     * boolean wether ActiveRecord was saved in DB
     */
    @JsonIgnore
    private boolean isSaved = false;

    /**
     * HashMap<Class<? extends Annotation>,HashMap<String, AnnotatedField>> for
     * saving Annotated Fields
     */
    @JsonIgnore
    private HashMap<Class<? extends Annotation>, HashMap<String, AnnotatedField>> annoFieldsCache;


    @JsonIgnore
    private boolean isTraceEnabled;

    /**
     * Creates a new ActiveRecord derivative. Initializes its lists and pointers
     * and updates hash code of queried current state objects.
     */
    public ActiveRecord(Context context) {

        // Every instance is an SQLiteOpenHelper on the shared dbName. SMART_VERSION stays fixed
        // because table versions are kept in the table info table instead.
        super(context, dbName, null, SMART_VERSION);

        this.context = context;

        // initialize lists
        try {
            // This runs inside the superclass constructor, before the subclass's own field
            // initializers. A list field set here is replaced if the subclass initializes it, and
            // the hashes recorded just below are those of Java defaults (null, 0, false).
            initLists();
            initPointers();
        }
        catch (ActiveRecordException e) {
            log.error("Error on initialization", e);
        }

        // update hash of queried current state objects
        this.updateQueriedHashCodes();

        
        	
        	// logProps is static, so the properties file is read once per process.
        	if(logProps ==null){
        		 ExternalStorage es = new ExternalStorage(context);
        		 logProps = es.loadProperties("log.properties");
        		 isTraceEnabled = "true".equals(logProps.getProperty("ActiveRecord.trace", "false"));
        	}
        
    }

    /**
     * Return current SQLiteDatabase object opened read only
     * 
     * @throws IllegalStateException
     *             if static storage mode is not initialized
     * @return current readable SQLiteDatabase object
     */
    @Override
    @JsonIgnore
    public synchronized SQLiteDatabase getReadableDatabase() {
        
    	// The handle is static and shared by every ActiveRecord class. It is reused until
    	// closeDatabase() clears it.
    	if (cachedReadableDatabase == null) {
    		

    		if (storageMode == null) {
    			throw new IllegalStateException(EXC_MSG_NOT_INITIALIZED);
    		}

    		File file = null;
    		switch (storageMode) {
    		case EXTERNAL:
    		case PRIVATE:
    			// ensure parent dirs exist
    			file = getSQLiteDBFile(context);
    			File dir = file.getParentFile();
    			if (!dir.exists()) {
    				dir.mkdirs();
    			}
    			cachedReadableDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
    					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY);
    			break;
    		case PRIVATE_DEPRECATED:
    			// In this mode, file location and creation are left to SQLiteOpenHelper under
    			// dbName.
    			cachedReadableDatabase = super.getReadableDatabase();
    			break;
    		default:
    			throw new IllegalStateException(EXC_MSG_UNKNOWN_STORAGE_MODE);
    		}

    	}

        return cachedReadableDatabase;
    }

   
    /**
     * Return current SQLiteDatabase object opened for writing
     * 
     * @throws IllegalStateException
     *             if static storage mode is not initialized
     * @return current writable SQLiteDatabase object
     */
    @Override
    @JsonIgnore
    synchronized public SQLiteDatabase getWritableDatabase() {
    	
    	// Unlike the readable handle, a writable handle that is found closed is reopened.
    	if (cachedWritableDatabase == null || !cachedWritableDatabase.isOpen()) {

    		if (storageMode == null) {
    			throw new IllegalStateException(EXC_MSG_NOT_INITIALIZED);
    		}

    		File file = null;

    		switch (storageMode) {
    		case EXTERNAL:
    		case PRIVATE:
    			// ensure parent dirs exist
    			file = getSQLiteDBFile(context);

    			File dir = file.getParentFile();
    			if (!dir.exists()) {
    				dir.mkdirs();
    			}

    			cachedWritableDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
    					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
    			break;
    		case PRIVATE_DEPRECATED:
    			cachedWritableDatabase = super.getWritableDatabase();
    			break;
    		default:
    			throw new IllegalStateException(EXC_MSG_UNKNOWN_STORAGE_MODE);
    		}
    	}

    	return cachedWritableDatabase;
    }

    /**
     * Creates new ActiveRecord derived object for a result row.
     * 
     * @return a ActiveRecord derivative of the record represented by the
     *         auxiliary cursor
     * @param cursor
     *            cursor containing some result data
     */
    @SuppressWarnings("unused")
    protected ActiveRecord recordFactory(Cursor cursor) {
        try {
            // Each subclass needs a public constructor taking only a Context. The cursor argument
            // is not used here.
            return this.getClass().getConstructor(Context.class).newInstance(context);
        }
        catch (Exception e) {
            throw new ActiveRecordException("Internal error", e);
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Queries number of results with the given predicate
     * 
     * @param predicate
     * @param values
     * @return int of affected rows
     */
    public int getCount(String predicate, String[] values) {

        return this.getCount(predicate, values, 0);
    }


    /**
     * Queries number of results with the given predicate
     * 
     * @param predicate
     * @param values
     * @param limit
     * @return int of affected rows
     */
    public int getCount(String predicate, String[] values, int limit) {
        // check table version code (may throw runtime exception)
        this.checkTableVersionCode();

        // fetches the database
        SQLiteDatabase db = this.getReadableDatabase();

        // constructs SQL
        String sql = "SELECT COUNT(*) FROM " + this.tableName;

        // if predicate is set
        if (predicate != null) {
            sql += " WHERE " + predicate;
        }

        // if limit is set
        if (limit > 0) {
            sql += " LIMIT " + limit;
        }

        // query the cursor
        Cursor c = db.rawQuery(sql, values);
        int count = 0;

        // set cursor if possible
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }

        // close cursor
        c.close();

        // return counts
        return count;
    }



    /**
     * Returns the count for depending ActiveRecord records, dependant from ActiveRecord.HasMany definitions at runtime. <b>Attention: It is more efficient to use related ActiveRecords
     * ResultSet.size() respectively</b>
     * 
     * @param relationType
     *            RelationType
     * @param parentFkName
     *            String for Field name according to ActiveRecord Primary Key (see ActiveRecord.getPk())
     * @param relatedClass
     *            Class from ActiveRecord Class
     * @param predicates
     * @param predicateValues
     * @param limit
     * @return
     */
    @JsonIgnore
    public int getRelatedCount(RelationType relationType, String parentFkName, Class<? extends ActiveRecord> relatedClass, String predicates, String[] predicateValues, int limit) {

        // query related ActiveRecord ResultList for count
        switch (relationType) {
        case HAS_MANY:
            try {
                // retrieve ActiveRecord instance of the related class
                ActiveRecord ar = relatedClass.getConstructor(Context.class).newInstance(context);

                // merge the set predicate with the fkName Field
                String p = ActiveRecord.getMergedPredicates(parentFkName + "=?", predicates, "AND");
                // An owner without a primary key makes toString throw. Like any failure here, it
                // is logged and the count falls back to 0.
                String[] v = ActiveRecord.getMergedPredicateValues(new String[] { this.getPk().toString() }, predicateValues);

                // return the related count
                return ar.getCount(p, v, limit);
            }
            catch (Exception e) {
                log.warn("Could not query related records count", e);

            }

            break;
        default:
            log.error("Unsupported relation type: " + relationType.toString());
        }

        // fall back: return 0 as result
        return 0;
    }

    /**
     * Returns referred ActiveRecord instance count, dependant from
     * ActiveRecord.HasOne at runtime. Not implemented yet, always returns 0.
     * 
     * @param relatedType
     *            RelationType
     * @param fkName
     *            String for Field name according to ActiveRecord Primary Key (see ActiveRecord.getPk())
     * @param relatedClass
     *            Class from ActiveRecord Class
     * @param predicates
     * @param predicateValues
     * @param limit
     * @return
     */
    @JsonIgnore
    public int getReferredCount(RelationType relatedType, String fkName, Class<? extends ActiveRecord> relatedClass, String predicates, String[] predicateValues, int limit) {

        switch (relatedType) {

        // related record One to One
        case HAS_ONE:
            try {
                // Always lands in the catch below, so this method returns 0 for every relation
                // type.
                throw new RuntimeException("ist noch in Arbeit");
            }
            catch (Exception e) {
                log.warn("Could not query related records count", e);

            }

            break;
        default:
            log.error("Unsupported relation type: " + relatedType.toString());
        }

        // fall back: return 0 as result
        return 0;
    }

    /**
     * Generic table data selection method that gets a database handle and a Cursor result as return value.
     * 
     * @param db
     *            database to query
     * @param columns
     *            String for SQL column select Statement; If null '*' is required to select all.
     * @param predicate
     *            String for SQL WHERE predicate Statement without WHERE If predicate is null, the WHERE statement will be omitted, too.
     * @param values
     *            String Array for predicate values; Array should have same length as predicate '?
     *            ' occurrences; otherwise results may vary.
     * @param orderBy
     *            String for SQL ORDER BY Statement without ORDER BY If orderBy is null, the ORDER BY statement will be omitted, too.
     * @param limit
     *            int indicating the limit or 0, so that the limit statement will be omitted, too
     * @param offset
     *            int defining the offset or 0, so no offset will be set
     * @return Cursor for the query
     */
    public Cursor getFindAllCursor(SQLiteDatabase db, String columns, String predicate, String[] values, String orderBy, int limit, int offset) {

        // prepare SQL statement
        String sql = "SELECT " + columns + " FROM " + this.tableName;

        // adds predicate if specificalled
        if (predicate != null) {
            // The predicate, column list and orderBy are pasted into the SQL text; only the values
            // are bound as arguments.
            sql += " WHERE " + predicate;
        }

        // adds order by statement if set
        if (orderBy != null) {
            sql += " ORDER BY " + orderBy;
        }

        // adds limit if set
        if (limit > 0) {
            sql += " LIMIT " + limit;
        }

        // add offset if set
        if (offset > 0) {
            sql += " OFFSET " + offset;
        }

        // trace logging
        if (this.isTraceEnabled) {
            if (log.isTraceEnabled()) {
                log.debug("Querying SQL: " + sql);
            }
        }

        // return raw query result
        return db.rawQuery(sql, values);
    }

    /**
     * @return Object primary key value. You might want to cast this object accordingly (e.g. (Long)ar.getPk()). Primary key value is accessed via reflection (use in performance critical
     *         parts with great care)
     */
    @JsonIgnore
    public Object getPk() {
        try {
            return this.getPkAnnotatedField().field.get(this);
        }
        catch (Exception e) {
            throw new ActiveRecordException("Internal error", e);
        }
    }

    /**
     * Sets the primary key value (use in performance critical parts with great care) This method doesn't update hash values.
     * 
     * @param obj
     */
    @JsonIgnore
    public void setPk(Object obj) {
        try {
            AnnotatedField af = this.getPkAnnotatedField();
            // The key is set without recording a baseline, so it counts as changed until the next
            // save or reload.
            af.setValue(obj, false);
        }
        catch (Exception e) {
            throw new ActiveRecordException("Could not set primary key value", e);
        }
    }

    /**
     * Sets the field related to the column (use in performance critical parts with great care)
     * 
     * @param name
     *            column name
     * @param obj
     *            value
     */
    public void setField(String name, Object obj) {
        try {
            AnnotatedField af = this.getAnnotatedFieldByColumnName(name);
            // The value is assigned as given, without the type conversion of setValue, and the
            // change baseline does not move. An unknown column name ends in an
            // ActiveRecordException.
            af.field.set(this, obj);
        }
        catch (Exception e) {
            throw new ActiveRecordException("Couldn't set field", e);
        }
    }

    /**
     * Find first database record matching the given constraints.
     * 
     * @param predicate
     *            SQL Whereclause without 'WHERE'
     * @param predicateValues
     *            prameters defined by '?' in WHERE Predicate, String Array
     * @return ActiveRecord
     */
    public ActiveRecord find(String predicate, String[] predicateValues) {
        return this.find(predicate, predicateValues, null, 0);
    }

    /**
     * Find first database record matching the given constraints.
     * 
     * @param predicate
     *            SQL Whereclause without 'WHERE'
     * @param predicateValues
     *            parameters defined by '?' in WHERE Predicate, String Array
     * @param orderBy
     *            SQL order by statement
     * @param offset
     *            number of records to be skipped
     * @return ActiveRecord
     */
    public ActiveRecord find(String predicate, String[] predicateValues, String orderBy, int offset) {
        ActiveRecord activeRecordResult = null;
        ResultList result = this.findAll(predicate, predicateValues, orderBy, 1, offset);

        // sets first position if possible
        if (result.size() > 0) {
            // The query runs with limit 1 and the given offset, so offset 3 returns the fourth
            // matching row in orderBy order.
            activeRecordResult = result.get(0);

            // close query result
            result.close();
        }

        return activeRecordResult;

    }

    /**
     * Find all database records matching the given constraints.
     * 
     * @param predicate
     *            SQL Whereclause without 'WHERE'
     * @param predicateValues
     *            prameters defined by '?' in WHERE Predicate, String Array
     * @return ActiveRecordList
     */
    public ResultList findAll(String predicate, String[] predicateValues) {
        return this.findAll(predicate, predicateValues, null, 0, 0);
    }

    /**
     * Find all database records matching the given constraints.
     * 
     * @param predicate
     *            SQL Whereclause without 'WHERE'
     * @param predicateValues
     *            prameters defined by '?' in WHERE Predicate, String Array
     * @param orderBy
     *            SQL order by statement
     * @param limit
     *            number of records to be returned
     * @param offset
     *            number of records to be skipped
     * @return ActiveRecordList
     */
    public ResultList findAll(String predicate, String[] predicateValues, String orderBy, int limit, int offset) {

        // check table version code (may throw runtime exception)
        this.checkTableVersionCode();

        // fetches the cursor
        SQLiteDatabase db = this.getReadableDatabase();

        String columns = "*";

        // query columns data
        Cursor cursor = this.getFindAllCursor(db, columns, predicate, predicateValues, orderBy, limit, offset);

        // return list of element result
        ResultList result = new ResultList(cursor);

        // return result
        return result;
    }

    /**
     * Find all database records matching the given table columns.
     * 
     * @param columns
     *            Returned columns, for better performance set it to your needed columns.
     * @param predicate
     *            SQL Whereclause without 'WHERE'
     * @param predicateValues
     *            prameters defined by '?' in WHERE Predicate, String Array
     * @param orderBy
     *            SQL order by statement
     * @param limit
     *            number of records to be returned as maximum
     * @param offset
     *            number of records to be skipped
     * @return ActiveRecordList
     */
    public Cursor findAllCursor(String columns, String predicate, String[] predicateValues, String orderBy, int limit, int offset) {

        // check table version code (may throw runtime exception)
        this.checkTableVersionCode();

        // fetches the database
        SQLiteDatabase db = this.getReadableDatabase();

        // query columns data
        Cursor cursor = this.getFindAllCursor(db, columns, predicate, predicateValues, orderBy, limit, offset);

        // return list of element result
        return cursor;
    }

    /**
     * Find one database record by pk.
     * 
     * @param key
     *            primary key value
     * @return ActiveRecord
     */
    public ActiveRecord findByPk(Object key) {

        // integration unterschiedlicher pk value types
        ResultList result = this.findAll(this.getPkColumnName() + "=?", new String[] { key.toString() });
        // The key is bound as text. For an INTEGER key column, SQLite applies the column's
        // affinity, so "5" still matches 5.
        ActiveRecord activeRecordResult = null;

        // sets first position if possible
        if (result.size() > 0) {
            activeRecordResult = result.get(0);

            // close query result
            result.close();
        }

        return activeRecordResult;
    }

    /**
     * Finds sorted one to many related ActiveRecord instances. The related ActiveRecord
     * instances are fetched as related ActiveRecord and then returned as ResultList instance. <b>Attention: This method is best used in conjunction with lists that need to be refreshed
     * regularly.</b>
     * 
     * @param relatedType
     *            RelationType
     * @param fkName
     *            String for Field name according to ActiveRecord Primary Key (see ActiveRecord.getPk())
     * @param relatedClass
     *            Class from ActiveRecord Class
     * @param predicates
     * @param predicateValues
     * @param orderBy
     * @param limit
     * @param offset
     * @return
     * @see ActiveRecord.HasMany
     */
    public ResultList findRelated(RelationType relatedType, String fkName, Class<? extends ActiveRecord> relatedClass, String predicates, String[] predicateValues, String orderBy, int limit, int offset) {

        // query related ActiveRecord ResultList
        switch (relatedType) {
        case HAS_MANY:
            try {
                // retrieve ActiveRecord instance of the related class
                ActiveRecord ar = relatedClass.getConstructor(Context.class).newInstance(context);

                // merge the set predicate with the fkName Field
                String p = ActiveRecord.getMergedPredicates(fkName + "=?", predicates, "AND");
                // An owner without a primary key makes toString throw. Like any failure here, it
                // is logged and null is returned.
                String[] v = ActiveRecord.getMergedPredicateValues(new String[] { this.getPk().toString() }, predicateValues);

                // return the related ResultList
                return ar.findAll(p, v, orderBy, limit, offset);

            }
            catch (Exception e) {
                log.warn("Could not retrieve related records", e);

            }

            break;
        default:
            log.error("Unsupported relation type: " + relatedType.toString());
        }

        // fall back: return null as result
        return null;
    }

    /**
     * Method for getting (temporarily) related record ids. <b>Attention: This method is best used with small ID arrays (~1000 related records).</b>
     * 
     * @param column
     *            String for database table column
     * @param predicate
     * @param predicateValues
     * @return
     * @see ActiveRecord.HasMany
     */
    public long[] findRelatedIds(String column, String predicate, String[] predicateValues) {

        // fetches database
        SQLiteDatabase db = this.getReadableDatabase();

        // columns to be queried
        String[] columns = new String[] { column };

        // distinct query of the column
        Cursor c = db.query(true, this.getTableName(), // use some table(s)
                columns, // to select columns
                predicate, // set predicates
                predicateValues, // set predicates values
                null, // maybe Group By
                null, // maybe Having
                null, // maybe Order by
                null);

        // Initial size of ids
        long[] ids = new long[1000];

        StringBuffer idsString = new StringBuffer();

        // index stating current id position
        int n = 0;
        // A 0 id is not counted, so the next row overwrites its slot. The array grows when it is
        // full.
        if (c.moveToFirst()) {
            // run threw first cursor to the end
            do {
                if (n == ids.length) {
                    ids = Arrays.copyOf(ids, n * 2);
                }
                // fetch cursor value
                ids[n] = c.getLong(0);

                // don't use 0s; std null value for IDs is 0
                if (ids[n] != 0) {

                    // increases index
                    n++;
                }
            }
            while (c.moveToNext());
        }

        // closes the cursor
        c.close();

        return LongArrayTrimmer.copyOf(ids, n);
    }

    /**
     * Checks the entire ActiveRecord for a changed field.
     * 
     * @return true if the record has been changed
     */
    public boolean hasChanged() {
        return this.hasChanged(false);
    }

    /**
     * Checks the ActiveRecord for a changed field.
     * 
     * @param excludeRelatedRecords
     *            false to check against related records (HasMany)
     * @return true if the record has been changed
     */
    public boolean hasChanged(boolean excludeRelatedRecords) {

        // check each changed column field vs. pk field
        for (AnnotatedField af : this.getAnnotatedFields(Column.class).values()) {
            // if changes of the field are not ignored
            if (!((Column) af.anno).ignoreChanges()) {
                // Columns marked ignoreChanges never make the record count as changed. save still
                // writes them when another field changed, since getValuesArray does not check that
                // flag.
                if (af.hasChanged()) {
                    return true;
                }
            }
        }

        // check rows primareys fields vs. pk field
        if (this.getPkAnnotatedField().hasChanged()) {
            // The primary key is checked separately because it is not among the Column fields.
            return true;
        }

        // check lists
        else if (!excludeRelatedRecords && this.haveListsChanged()) {
            return true;
        }
        return false;
    }

    /**
     * Makes sure the needed table has been created.
     */
    public void forceInstall() {
        this.checkTableVersionCode();
    }

    /**
     * Drops the table if the table version storage has not been checked yet and marks it as checked.
     */
    public void drop() {

        // drop and checkTableVersionCode share tableVersionStorageChecked. The table is dropped
        // only if no check ran before in this process, and a check afterwards skips creating the
        // table info table.
        if (this.tableVersion == UNKNOWN_VERSION) {
            throw new IllegalStateException("ActiveRecord derivatives must specify a table version number prior first use");
        }

        // fetches database
        SQLiteDatabase db = this.getWritableDatabase();

        // check if it was already checked by app instance
        if (!tableVersionStorageChecked) {

            tableVersionStorageChecked = true;

            // drop the table and delete all data inside
            String sql = "DROP TABLE IF EXISTS " + this.tableName + ";";
            db.execSQL(sql);
        }
    }

    /**
     * Inserts or updates the ActiveRecord to database by pk.
     * 
     * @return action performed. Value is one of INSERT, UPDATE, NO_ACTION. Actions are only executed when necessary.
     */
    public int save() {
        // call protected save with forced = false
        return this.save(false);
    }

    /**
     * Inserts or updates the ActiveRecord to database by pk but forces action (this may lead to actually no real action).
     * 
     * @param forced
     *            whether to force persistent actions
     * @return action performed. Value is one of INSERT, UPDATE, NO_ACTION, combined with the actions of the related lists.
     */
    public int save(boolean forced) {

        // check table version code (may throw runtime exception)
        this.checkTableVersionCode();

        // define return value
        int action = NO_ACTION;

        // only run actions if forced, not saved before or changed in any way
        if (forced || !this.isSaved || this.hasChanged(true)) {

            log.info("Saving ActiveRecord...");

            // isSaved alone picks UPDATE or INSERT; a record read from a cursor or reloaded counts
            // as saved. Related lists are left out of the change test above because they are saved
            // on their own below.
            if (this.isSaved) {

                // update values
                this.update();

                action = UPDATE;
            }
            else {

                // insert values
                this.insert();

                action = INSERT;
            }

            // update state save marker
            this.isSaved = true;

            // update queried state object hash values
            this.updateQueriedHashCodes();
        }

        // own changes persisted? if related list have changed ...
        if (this.haveListsChanged()) {

            // ... save them
            action |= this.saveLists();
        }

        // The result is a bit set of own and list actions. For example, an unchanged own record
        // (0) plus a related list that inserted (1) returns 1.
        return action;
    }

    /**
     * Returns saved status for ActiveRecord object
     * 
     * @return whether ActiveRecord was saved
     */
    @JsonIgnore
    public boolean isSaved() {
        return this.isSaved;
    }

    /**
     * Deletes this object and unsaves it.
     */
    public void delete() {
        Object pk = this.getPk();

        // Only the row is removed; the key and the field hashes remain. With isSaved cleared, a
        // following save inserts a new row.
        if (pk != null) {
            this.deleteByPk(pk);
            this.isSaved = false;
        }
        else {
            throw new ActiveRecordException("You cannot delete an unsaved record.");
        }
    }

    /**
     * Deletes table rows according to where clause
     * 
     * @param predicate
     *            String for SQL predicate lines without WHERE statement
     * @param predicateValues
     *            String Array for SQL predicate line placeholder values Array should have same length as predicate '?' occurrences; otherwise results may be non-sense at the end
     */
    public void deleteAll(String predicate, String[] predicateValues) {

        // check table version code (may throw runtime exception)
        this.checkTableVersionCode();

        // fetches the database
        SQLiteDatabase db = this.getWritableDatabase();

        // constructs SQL
        String sql = "DELETE FROM " + this.tableName;

        // if predicate is set
        if (predicate != null) {
            sql += " WHERE " + predicate;
        }

        // execSQL with bind arguments rejects a null array, so an empty one is passed instead.
        if (predicateValues == null) {
            predicateValues = new String[] {};
        }

        // logs sql
        log.info("Executing SQL: " + sql);

        db.execSQL(sql, predicateValues);
    }

    /**
     * Deletes a record by pk from database table
     * 
     * @param key
     *            pk value used for for ampping the table row is to be deleted
     */
    public void deleteByPk(Object key) {
        this.deleteAll(this.getPkColumnName() + "=?", new String[] { key.toString() });

    }

    /**
     * Resets this ActiveRecord back into the initialized state (like after construction). Attention: This methods does not check for unsaved fields being changed.
     */
    public void makeNew() {

        if (this.isTraceEnabled) {
            if (log.isTraceEnabled()) {
                log.debug("Clearing ActiveRecord");
            }
        }

        this.isSaved = false;
        // With isSaved cleared, the next save inserts a new row. The key is reset without
        // recording its hash, and all baselines then drop to 0.
        this.setPk(null);
        this.clearRelatedLists();
        this.clearQueriedHashCodes();
    }

    /**
     * Resets the entire ActiveRecord and all it's related ActiveRecords and also related related records, recursively (think of cascaded make new).
     * 
     * @see ActiveRecord.HasMany
     */
    public void makeUnsaved() {

        log.info("Unsaving ActiveRecord");

        this.makeRelatedUnsaved();
        this.setPk(null);
        this.isSaved = false;
        this.clearQueriedHashCodes();
    }

    /**
     * Reloads this ActiveRecord object from database if a record with its primary key exists.
     * 
     * @return true if this object has a primary key; otherwise false
     */
    public boolean reload() {

        // Returns true whenever a key exists, even if no row matched. Fields are overwritten only
        // when the row is found.
        boolean reloaded = false;

        // determines primary key of record to be reloaded
        Object pk = this.getPk();

        // if there's no reference available, processing is stopped
        if (pk != null) {

            // fetches the database
            SQLiteDatabase db = this.getReadableDatabase();

            // query columns data
            Cursor cursor = this.getFindAllCursor(db, "*", this.getPkColumnName() + "=?", new String[] { pk.toString() }, null, 0, 0);

            // sets first position if possible
            if (cursor != null && cursor.moveToFirst()) {

                // sets save state
                this.isSaved = true;

                String[] cols = cursor.getColumnNames();
                for (int i = 0; i < cols.length; i++) {
                    // Loaded values become the unchanged baseline.
                    this.setValue(cols[i], cursor, i);
                }
                cursor.close();
            }

            // sets reloaded flag
            reloaded = true;
        }

        return reloaded;
    }

    /**
     * Called when the database has been created. Does nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Called when the database has been updated. Does nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Generates a valid Android ANSI table field name (therefore mapped to the present non-ANSI character).
     * 
     * @param text
     *            possible valid field name
     * @return valid Android ANSI table field name
     */
    public static String nonAnsiLettersToUnderscore(String text) {
        return text.replaceAll("[^\\W\\sA-Z]", "_");
    }

    /**
     * Initializes AnnotatedFields Cache (HashMap Array) for all defined Column Classes.
     */
    private void initAnnotatedFieldsCache() {

        // init only in time if needed
        if (this.annoFieldsCache == null) {
            this.annoFieldsCache = new HashMap<Class<? extends Annotation>, HashMap<String, AnnotatedField>>();
            this.annoFieldsCache.put(PrimaryKey.class, new HashMap<String, AnnotatedField>());
            this.annoFieldsCache.put(Column.class, new HashMap<String, AnnotatedField>());
            this.annoFieldsCache.put(HasMany.class, new HashMap<String, AnnotatedField>());
            this.annoFieldsCache.put(HasOne.class, new HashMap<String, AnnotatedField>());
        }
    }

    /**
     * Gets the cached AnnotatedField HashMap (for setting its values).
     * 
     * @param annotationType
     * @return HashMap<String,AnnotatedField>
     */
    private HashMap<String, AnnotatedField> getAnnotatedFieldsCacheForAnnotationType(Class<? extends Annotation> annotationType) {

        // initializes memory ONLY if needed
        this.initAnnotatedFieldsCache();

        // returns recordwise storage for defined annotations
        return this.annoFieldsCache.get(annotationType);
    }

    /**
     * Determines AnnotatedFields set for current ActiveRecord derived class.
     * 
     * @param annotationType
     *            general Annotation type
     * @return HashMap&lt;COLUMN_NAME, AnnotatedField> HashMap of unchanged AnnotatedFields
     */
    private HashMap<String, AnnotatedField> getAnnotatedFields(Class<? extends Annotation> annotationType) {

        // determines the current class
        Class<?> cls = this.getClass();

        // fetches memory field for queried results
        HashMap<String, AnnotatedField> annotatedFields = this.getAnnotatedFieldsCacheForAnnotationType(annotationType);

        // if memory is remaining empty and there's a valid cls data
        if (annotatedFields.isEmpty()) do {

            // for all declared instance variables over reflection
            for (Field field : cls.getDeclaredFields()) {

                // checks one field if a TableColumn annotation is used
                Annotation anno = field.getAnnotation(annotationType);
                if (anno != null) {

                    // determines which key name is being set up
                    String key = null;

                    // if primary key?
                    if (anno instanceof PrimaryKey) {
                        // Column and key fields are keyed by the upper-cased column name, relation
                        // fields by the upper-cased field name. Cursor column names are looked up
                        // unchanged, so a cursor column that is not upper case finds no field and
                        // is skipped.
                        key = ((PrimaryKey) anno).name().toUpperCase();
                    }
                    // if regular column
                    else if (anno instanceof Column) {
                        key = ((Column) anno).name().toUpperCase();
                    }
                    // if related record List
                    else if (anno instanceof HasMany) {
                        key = field.getName().toUpperCase();
                    }
                    // if related record pointer
                    else if (anno instanceof HasOne) {
                        key = field.getName().toUpperCase();
                    }
                    // now the worst has happened
                    else {
                        throw new ActiveRecordException("Illegal annotation type " + (annotationType != null ? annotationType.getCanonicalName() : ""));
                    }

                    // store AnnotatedField HashMap for current field
                    annotatedFields.put(key, new AnnotatedField(field, anno));
                }
            }

            // travels over all declared (super) class fields
            cls = cls.getSuperclass();
        }
        while (cls != null && ActiveRecord.class.isAssignableFrom(cls) && cls != ActiveRecord.class);

        // The map is filled once per instance and annotation type, walking from the concrete class
        // up to but not including ActiveRecord. A superclass field with the same key replaces the
        // subclass one. A type with no such fields leaves the map empty, so the scan repeats on
        // every call.
        return annotatedFields;
    }

    /**
     * Returns the AnnotatedFields of the given annotation type that are changed against their queried value.
     * 
     * @return changed AnnotatedFields
     * @see ActiveRecord.AnnotatedField#hasChanged()
     */
    private Collection<AnnotatedField> getChangedAnnotatedFields(Class annoCls){

        Collection<AnnotatedField> annotatedFields = this.getAnnotatedFields(annoCls).values();
        
    	Collection<AnnotatedField> result = new ArrayList<AnnotatedField>();
    	
    	// check each changed column field
        for (AnnotatedField af : annotatedFields) {
            if (af.hasChanged()) {
                result.add(af);
            }
        }
    	
        return result;
    	
    }
    
   
    /**
     * Gets the AnnotatedField corresponding to the given column name from the cache.
     * 
     * @param columnName
     *            (possible) column name
     * @return existing AnnotatedField or null if no such field exists
     */
    private AnnotatedField getAnnotatedFieldByColumnName(String columnName) {

        HashMap<String, AnnotatedField> columnAnnotatedFields = this.getAnnotatedFields(Column.class);
        HashMap<String, AnnotatedField> pkAnnotatedField = this.getAnnotatedFields(PrimaryKey.class);

        // Column fields are looked up first, so a column with the same name as the key column
        // shadows it.
        if (columnAnnotatedFields.containsKey(columnName)) {
            return columnAnnotatedFields.get(columnName);
        }
        if (pkAnnotatedField.containsKey(columnName)) {
            return pkAnnotatedField.get(columnName);
        }
        return null;
    }

    /**
     * Determines PrimaryKey AnnotatedField for current ActiveRecord derived class.
     * 
     * @return AnnotatedField primary key field
     */
    private AnnotatedField getPkAnnotatedField() {

        // Returns any one primary key field; with several, the choice follows HashMap order. With
        // none it returns null, and callers that use .anno or .field then fail.
        for (AnnotatedField af : this.getAnnotatedFields(PrimaryKey.class).values()) {
            return af;
        }

        return null;
    }

    /**
     * @return String for table primary key column
     */
    private String getPkColumnName() {
        return ((PrimaryKey) this.getPkAnnotatedField().anno).name();
    }

    /**
     * @return number of changed column fields if true, otherwise number of all column fields
     */
    private int getColumnsCount(boolean ignoreChanges) {
        // With true, only changed columns are counted. The insert placeholder count relies on this
        // matching createColumnsString(false).
        return ignoreChanges ? this.getChangedAnnotatedFields(Column.class).size() : this.getAnnotatedFields(Column.class).size();
    }

    /**
     * Determines values of the changed columns.
     * 
     * @param includePK
     *            whether primary key (last array pos.) should be added
     * @return String array for SQL statement arguments
     */
    private String[] getValuesArray(boolean includePK) {

        // This iteration order must match createSetString and createColumnsString, which walk the
        // same map and filter with the same hasChanged test.
        Collection<AnnotatedField> fields = this.getChangedAnnotatedFields(Column.class);
        
        // adds primary key field last
        // linking database value as string array to values list
        if (includePK) {        	
        	// The key goes after the changed columns so its value lands on the trailing WHERE
        	// placeholder of the UPDATE.
        	fields.addAll(this.getAnnotatedFields(PrimaryKey.class).values());
        }

        String[] values = new String[fields.size()];
        
        // counter for field block  
        int i =0;
        for (AnnotatedField field : fields) {        
            try {
                // determines current object field value by its field's identity (e.g. using reflection) 
                Object obj = field.field.get(this);
                
                // if there's a value set caring for expected NULL values	
                if (obj != null) {
                	
                	// if date or any other computed value
                    if (obj instanceof Date) {
	                    // Dates go through the shared SQLite format, so any time zone set on it
	                    // earlier applies here as well.
	                    values[i++] = ActiveRecord.getDatetimeStringFromDate((Date) obj);
	                }
	                else if (obj instanceof Money) {
	                    values[i++] = ((Money) obj).toStableString();
	                }
	                else if (obj instanceof Currency) {
	                    values[i++] = ((Currency) obj).getCurrencyCode();
	                }
                	else if (obj instanceof Boolean) {
                		// Booleans are stored as "1" or "0". Reading back treats only the text "1"
                		// or the integer 1 as true.
                		values[i++] = ((Boolean)obj)? "1" : "0";
                	}
	                else {
	                    values[i++] = obj.toString();
	                }
                }
	            else {
                	values[i++] = null;
	            }
			}
			catch (Exception e) {
			    if (e instanceof ActiveRecordException) {
			        // just pass this one up
			        throw (ActiveRecordException) e;
			    }
			    throw new ActiveRecordException("Could not retrieve value from field " + field.field.getName(), e);
			}
		}

        return values;
    }

    /**
     * Convenience methods that returns the related date as Sqlite Datetime format.
     * 
     * @param date
     *            Date instance
     * @return String for Sqlite Datetime format
     */
    public static String getDatetimeStringFromDate(Date date) {
        return ActiveRecord.getSQLiteDateFormat().format(date);
    }

    /**
     * Convenience methods that returns the related date as Sqlite Datetime format.
     * 
     * @param date
     *            Date instance
     * @param timeZone
     *            time zone set on the shared date format
     * @return String for Sqlite Datetime format
     */
    public static String getDatetimeStringFromDate(Date date, TimeZone timeZone) {
        SimpleDateFormat sqLiteDateFormat = ActiveRecord.getSQLiteDateFormat();
        // The zone is set on the shared format and stays for every later call, including the
        // overloads without a zone.
        sqLiteDateFormat.setTimeZone(timeZone);
		return sqLiteDateFormat.format(date);
    }

    /**
     * Parses a SQLite datetime string.
     * 
     * @param string
     *            expected field string value
     */
    private Date getDateFromDatetimeString(String string) {
        try {
            return ActiveRecord.getDateFromDatetimeStringSqlite(string);
        }
        catch (ParseException e) {
            throw new ActiveRecordException("Couldn't create Date object from " + string, e);
        }
    }

    /**
     * Gets date object from SQLite datetime string according to sqliteDateFormat.
     * 
     * @param string
     *            SQLite String according the static sqliteDateFormat
     * @return Date object according to the SQLite string
     * @throws ParseException
     * @see ActiveRecord#getSQLiteDateFormat()
     */
    public static Date getDateFromDatetimeStringSqlite(String string) throws ParseException {
        return getSQLiteDateFormat().parse(string);
    }

    public static Date getDateFromDatetimeStringSqlite(String string, TimeZone timeZone) throws ParseException {
        SimpleDateFormat sqLiteDateFormat = getSQLiteDateFormat();
		// The zone is set on the shared format and stays for every later call, including the
		// overloads without a zone.
		sqLiteDateFormat.setTimeZone(timeZone);
		return sqLiteDateFormat.parse(string);
    }

    /**
     * Any failure, including null input, yields null.
     */
    public static Date getDateFromDatetimeStringSqliteOrNull(String string) {
        Date date = null;
		try {
			 date =  getSQLiteDateFormat().parse(string);
		} catch (Exception e) {
			// ignored, null is returned
		}
		return date;
    }

    /**
     * Sets the field related to the column.
     * 
     * @param columnName
     *            String for SQL column name
     * @param cursor
     *            Cursor containing the value
     * @param columnIndx
     *            int for column index
     */
    private void setValue(String columnName, Cursor cursor, int columnIndx) {

        // determines the column field annotation
        AnnotatedField af = this.getAnnotatedFieldByColumnName(columnName);

        // Cursor columns without a mapped field, such as LAST_ACCESS when no field declares it,
        // are ignored.
        if (af != null) {
            Class<?> cls = af.field.getType();

            if (cls.isEnum()) {
                af.setValue(cursor.getString(columnIndx), true);
            }
            else if (cls.isPrimitive()) {
                String typeName = cls.getName();
                if (typeName.equals("int")) {
                    af.setValue(cursor.getInt(columnIndx), true);
                }
                else if (typeName.equals("float")) {
                    af.setValue(cursor.getFloat(columnIndx), true);
                }
                else if (typeName.equals("double")) {
                    af.setValue(cursor.getDouble(columnIndx), true);
                }
                else if (typeName.equals("long")) {
                    af.setValue(cursor.getLong(columnIndx), true);
                }
                else if (typeName.equals("boolean")) {
                    // Only a stored integer 1 reads as true. SQL NULL reads as 0 and so as false.
                    af.setValue(cursor.getInt(columnIndx) == 1, true);
                }
                else {
                    throw new ActiveRecordException("Unsupported primitive type: " + typeName);
                }
            }
            else {
                // String-Types
                af.setValue(cursor.getString(columnIndx), true);
            }
        }
    }

    /**
     * Creates SQL set String.
     * 
     * @return String for SQL SET values e.g. FIELD_1=?,FIELD_2=?,FIELD_3=?
     */
    private String createSetString() {

        // creates string builder
        StringBuilder sb = new StringBuilder();

        // adds set placeholders
        for (AnnotatedField af : this.getAnnotatedFields(Column.class).values()) {

            // if state o field changed
            if (af.hasChanged()) {

                // add delimiter
                if (sb.length() > 0) {
                    sb.append(",");
                }

                // add "FIELD_NAME=?" and is changed
                sb.append(((Column) af.anno).name());
                sb.append("=?");
            }
        }

        return sb.toString();
    }

    /**
     * Creates SQL columns string of the changed columns.
     * 
     * @param includePK
     *            whether primary key (last array pos.) should be added
     * @return String for SQL columns values e.g. FIELD_1,FIELD_2,FIELD_3
     */
    private String createColumnsString(boolean includePK) {

        // creates string builder
        StringBuilder sb = new StringBuilder();

        Collection<AnnotatedField> fields = this.getAnnotatedFields(Column.class).values();                        
        
    	
        // adds primary key field last
        // linking database value as string array to values list
        if (includePK) {
            fields.addAll(this.getAnnotatedFields(PrimaryKey.class).values());
        }

        // adds set placeholders				        
        for (AnnotatedField af : fields) {
        	
            // if state o field changed
            if (af.hasChanged()) {

                // add delimiter
                if (sb.length() > 0) {
                    sb.append(",");
                }

                // if primary key
                if (af.anno instanceof PrimaryKey) {
                    sb.append(((PrimaryKey) af.anno).name());
                }
                else {
                    sb.append(((Column) af.anno).name());
                }
            }
        }

        return sb.toString();
    }

    /**
     * Creates column name for null row SQL column insert.
     * 
     * @return String for the name of the first column without auto default value
     */
    private String createNullRowColumnsString() {
        // Returns the first eligible column in HashMap order. If every column has an auto default,
        // an unchanged record cannot be inserted.
        for (AnnotatedField af : this.getAnnotatedFields(Column.class).values()) {

            // fetches column definition
            Column column = (Column) af.anno;

            // if there's no default value specified
            if (!column.hasAutoDefaultValue()) {

                // return current column name
                return column.name();
            }
        }

        throw new ActiveRecordException("Cannot determine column field without auto default value.");
    }

    /**
     * Creates placeholder String with one placeholder per changed column.
     * 
     * @return String with placeholders and commas
     */
    private String createPlaceholderString() {
        // creates string builder
        StringBuilder sb = new StringBuilder();
        // adds set placeholders
        int columnsCount = getColumnsCount(true);
        for (int i = 0; i < columnsCount; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }

        return sb.toString();
    }

    /**
     * Updates ActiveRecord to database by pk.
     */
    private void update() {

        // fetches the database
        SQLiteDatabase db = this.getWritableDatabase();

        // constructs SQL UPDATE statement
        String sql = "UPDATE " + this.tableName + " SET " + this.createSetString() + " WHERE " + this.getPkColumnName() + "=?";

        // logs sql
        log.debug("Executing SQL: " + sql);

        // generates update values string array
        String[] values = this.getValuesArray(true);

        // The values are the changed columns in SET order, followed by the key for the WHERE
        // placeholder. Two changed columns give three arguments, with the key last.
        this.logValues(values);

        // executes update statement
        db.execSQL(sql, values);
    }

    /**
     * Writes the values as String to the debug log.
     * 
     * @param values
     *            String[] of values
     */
    private void logValues(String[] values) {
        StringBuilder b = new StringBuilder();
        for (String value : values) {
            b.append("\"");
            b.append(value);
            b.append("\", ");
        }

        log.debug("Values: " + b.toString());
    }

    /**
     * Inserts ActiveRecord to database assigning the primary key back to the information object and loads the default values from the database.
     */
    private void insert() {

        // fetches the database
        SQLiteDatabase db = this.getWritableDatabase();

        // constructs SQL insert placeholders statement
        String sql = "INSERT INTO " + this.tableName;
        // The column list, the placeholder count and the values array are each built separately
        // from the changed column fields. They line up only because all three walk the same
        // HashMap in the same order with no field changing in between. Two changed fields give two
        // names, two placeholders and two values, all in the map's iteration order.
        String sqlColumns = this.createColumnsString(false);
        String[] values;
        if (sqlColumns.length() > 0) {
            sql = sql + "(" + sqlColumns + ") " + "VALUES(" + this.createPlaceholderString() + ")";
            values = this.getValuesArray(false);
        }
        else {

            // nothing changed: insert NULL into a column without auto default value
            sql = sql + "(" + this.createNullRowColumnsString() + ") " + "VALUES (?)";
            // An INSERT needs at least one column, and SQLite still assigns a new rowid to this
            // otherwise empty row. Which column is picked depends on HashMap order.
            values = new String[] { null };
        }

        log.debug("Executing SQL: " + sql);

        // log db action
        this.logValues(values);

        // executes insert
        db.execSQL(sql, values);

        // fetches new primary key
        sql = "SELECT last_insert_rowid()";

        log.debug("Executing SQL: " + sql);

        // last_insert_rowid() is kept per connection, so it must run on the same handle as the
        // INSERT above.
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            long id = cursor.getLong(0);
            // The new key is recorded below as queried state, so it does not count as a change on
            // the next save.
            log.debug("new PK: " + id);

            // assigns pk
            this.getPkAnnotatedField().setValue(id, true);

            // close resultset
            cursor.close();
        }
        else {
            throw new ActiveRecordException("Cannot retrieve primary key value");
        }

        // load all fields with default database values
        this.loadAutoDefaultValues();
    }

    /**
     * Loads all fields with DB default values (e.g. current timestamp value)
     */
    private void loadAutoDefaultValues() {

        // constructs projection of the columns with auto default value
        String projection = "";
        // Only columns marked hasAutoDefaultValue are read back, because the INSERT left them to
        // the database.
        for (AnnotatedField af : this.getAnnotatedFields(Column.class).values()) {

            // fetches column definition
            Column column = (Column) af.anno;

            // if there's ad default sqlValue specified
            if (column.hasAutoDefaultValue()) {

                // add delimiter
                if (projection.length() > 0) {
                    projection += ",";
                }

                // add column
                projection += column.name();
            }
        }

        // if any column with auto default value has been found
        if (projection.length() > 0) {

            // fetches the database
            SQLiteDatabase db = this.getReadableDatabase();

            log.info("Loading default values into ActiveRecord. Projection = " + projection);

            // Runs right after insert, so the key has just been assigned and is non-null.
            Cursor cursor = this.getFindAllCursor(db, projection, this.getPkColumnName() + "=?", new String[] { this.getPk().toString() }, null, 1, 0);

            if (cursor.moveToFirst() == false) {
                throw new ActiveRecordException("Could not load default values from db");
            }

            // updates all referenced instance fields
            String[] cols = cursor.getColumnNames();
            for (String col : cols) {
                this.setValue(col, cursor, cursor.getColumnIndex(col));
            }

            cursor.close();
        }
    }

    /**
     * Initializes list of related records.
     */
    private void initLists() {

        // finds all HasMany Annotated Fields
        for (AnnotatedField af : this.getAnnotatedFields(HasMany.class).values()) {

            // get original annotation
            HasMany anno = (HasMany) af.anno;

            // getConstructor looks for Boolean wrapper parameters, so the annotation's boolean
            // values are boxed to match.
            try {

                // construct ActiveRecord List of the related class
                ActiveRecordList alr = ActiveRecordList.class.getConstructor(ActiveRecord.class, RelationType.class, Class.class, String.class, String.class, Boolean.class, Boolean.class)
                        .newInstance(this, RelationType.HAS_MANY, anno.relatedClass(), anno.fkName(), anno.orderBy(), anno.lazyLoad(), anno.dependOnOwner());

                // instantiates and assigns new list
                af.field.set(this, alr);
            }
            catch (Exception e) {
                throw new ActiveRecordException("Could not initialize ActiveRecordLists for HasMany", e);
            }
        }

    }

    /**
     * Initializes pointers to related records (HasOne).
     */
    private void initPointers() {

        // finds all HasOne Annotated Fields
        for (AnnotatedField af : this.getAnnotatedFields(HasOne.class).values()) {

            // get original annotation
            HasOne anno = (HasOne) af.anno;

            // orderBy is passed as null for a single related record.
            try {

                // construct ActiveRecordPointer of the related class
                ActiveRecordPointer pointer = ActiveRecordPointer.class.getConstructor(ActiveRecord.class, RelationType.class, Class.class, String.class, String.class, Boolean.class, Boolean.class)
                        .newInstance(this, RelationType.HAS_ONE, anno.relatedClass(), anno.fkName(), null, anno.lazyLoad(), anno.dependOnOwner());

                // instantiates and assigns new pointer
                af.field.set(this, pointer);
            }
            catch (Exception e) {
                throw new ActiveRecordException("Could not initialize ActiveRecordLists for HasOne", e);
            }
        }

    }

    /**
     * Fetches all HasMany annotated fields from ActiveRecord Class and saves their lists.
     */
    private int saveLists() {

        // retrieves all ActiveRecord fields being annotated by a
        // HasMany annotation
        HashMap<String, AnnotatedField> fields = this.getAnnotatedFields(HasMany.class);
        int action = NO_ACTION;

        for (AnnotatedField af : fields.values()) {
            try {

                // save the related list and update action
                action |= ((ActiveRecordList) af.field.get(this)).save();
            }
            catch (Exception e) {
                throw new ActiveRecordException("Could not save related list.", e);
            }
        }

        // return cumulated commitments
        return action;
    }

    /**
     * Fetches all HasMany annotated fields from ActiveRecord Class and returns, if any list has been changed.
     */
    private boolean haveListsChanged() {

        // retrieves all ActiveRecord fields being annotated by a
        // HasMany annotation
        for (AnnotatedField af : this.getAnnotatedFields(HasMany.class).values()) {
            try {

                // get the related list
                ActiveRecordList alist = (ActiveRecordList) af.field.get(this);

                // determines changes state
                if (alist.hasChanged()) {
                    return true;
                }
            }
            catch (Exception e) {
                throw new ActiveRecordException("Could not check lists change state", e);
            }
        }

        return false;
    }

    /**
     * Makes all HasMany annotated field ActiveRecordLists unsaved.
     * 
     */
    private void makeRelatedUnsaved() {

        // retrieves all ActiveRecord fields being annotated by a
        // HasMany annotation
        for (AnnotatedField af : this.getAnnotatedFields(HasMany.class).values()) {
            try {

                ((ActiveRecordList) af.field.get(this)).makeUnsaved();
            }
            catch (Exception e) {
                throw new ActiveRecordException("Could not unsave ActiveRecordList", e);
            }
        }
    }

    /**
     * Clears or makes new HasMany annotated field ActiveRecordLists
     */
    private void clearRelatedLists() {

        // retrieves all ActiveRecord fields being annotated by a
        // HasMany annotation
        for (AnnotatedField af : this.getAnnotatedFields(HasMany.class).values()) {
            try {

                ((ActiveRecordList) af.field.get(this)).makeNew();
            }
            catch (Exception e) {
                throw new ActiveRecordException("Could not make new ActiveRecordList", e);
            }
        }
    }

    /**
     * Updates the queried hash codes of the changed column fields and the primary key field.
     */
    private void updateQueriedHashCodes() {

        // check each changed column field
        Collection<AnnotatedField> changedAnnotatedFields = this.getChangedAnnotatedFields(Column.class);
        
        // add to changed fields the pk field
        AnnotatedField pkField = getPkAnnotatedField();
        // Unchanged fields already hold matching hashes, so updating only the changed ones plus
        // the key brings every baseline up to date.
        if(pkField != null){
        	changedAnnotatedFields.add(pkField);
        }
        
        // check each changed column field vs. pk field
        for (AnnotatedField af : changedAnnotatedFields) {
            try {
  
            	// assigns hash 
                af.updateHashCode();

            }
            catch (Exception e) {
                throw new ActiveRecordException("Could not update cached hash codes", e);
            }
        }
    }

    /**
     * Clears all recordwise annotation field hash codes (and prepares field for updating)
     */
    private void clearQueriedHashCodes() {

        // retrieve pk field and clear its hash value
        AnnotatedField af = this.getPkAnnotatedField();
        // 0 is also the hash recorded for null. After this, a null field is unchanged and a field
        // holding a value usually counts as changed, so the next save writes it.
        af.queriedStateObjectHashCode = 0;

        // check each changed column field
        for (AnnotatedField af1 : this.getAnnotatedFields(Column.class).values()) {
            // clear hash value
            af1.queriedStateObjectHashCode = 0;
        }
    }

    /**
     * Ensures the table info table exists and that the table of this ActiveRecord class is installed and on the current
     * version. Calls performTableInstallation() or performTableUpgrade() if necessary and runs an automatic sanity check
     * afterwards. Done once per ActiveRecord class.
     */
    private synchronized void checkTableVersionCode() {

        // Every subclass must set tableVersion before its first count, query, save or delete.
        if (this.tableVersion == UNKNOWN_VERSION) {
            throw new IllegalStateException("ActiveRecord derivatives must specify a table version number prior first use");
        }
        
        // fetches database
        SQLiteDatabase db = this.getWritableDatabase();
        
        // check if it was already checked by app instance
        if (!tableVersionStorageChecked) {
            // The table info table is ensured once per process, not once per class.
            tableVersionStorageChecked = true;

            // ensures the existence of the internal table info table
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_INFO + " (NAME VARCHAR(128) PRIMARY KEY,VERSION INTEGER DEFAULT 0);";

            db.execSQL(sql);
        }

        // fetching this object's class
        Class<? extends ActiveRecord> actualclass = this.getClass();

        // initializes new arClasses list the first time an activerecord
        // instance is checked
        if (arClasses == null) {
            arClasses = new ArrayList<Class<? extends ActiveRecord>>();
        }

        // once for each ActiveRecord derived class
        if (!arClasses.contains(actualclass)) {
            // The class is recorded before any work, so a failure below is not retried in this
            // process.
            arClasses.add(actualclass);

            // whether the table info entry has to be written
            boolean upgrade = false;

            String name = this.tableName;
            // histargs puts VERSION first and NAME second, matching both the UPDATE and the INSERT
            // statement. Names are matched upper-cased.
            Integer version = this.tableVersion;

            // arguments for the table info statement
            String histargs[] = { String.valueOf(version), name.toUpperCase() };

            // Both sides are upper-cased, so this lookup ignores case.
            Cursor sqlChallenges = db.rawQuery("SELECT VERSION FROM " + TABLE_INFO + " WHERE UPPER(NAME)=?;", new String[] { name.toUpperCase() });

            // table info statement
            String virttablequery = null;
            if (sqlChallenges.moveToFirst()) {
                int tableVersion = sqlChallenges.getInt(0);
                // closes cursor
                sqlChallenges.close();

                log.debug("table " + name + " version=" + tableVersion + " (actual " + version + ")");
                // dispatching between upgrade and automatic installation
                if (tableVersion != version) {

                    log.debug("Going to upgrade old ActiveRecord table from " + tableVersion + " to " + version);

                    // The subclass upgrade runs whenever the stored version differs, in either
                    // direction.
                    this.performTableUpgrade(db, tableVersion, version);

                    log.debug("Upgrade done.");

                    // store new table version
                    upgrade = true;

                }
                else {
                    // resolving case of deleted table
                    String query = "SELECT name FROM sqlite_master WHERE (type='table' OR type='view') AND name=?;";
                    // sqlite_master names are compared with the default binary collation, so this
                    // check is case-sensitive.
                    Cursor tablecheck = db.rawQuery(query, new String[] { name });

                    if (!tablecheck.moveToFirst()) {
                        log.error("table said to be created according to meta was not found physically " + name + ". perfoming automatic installation.");
                        // The stored version matches but the table is gone, so it is rebuilt from
                        // the annotations and the version row is left as it is.
                        performAutomaticTableInstallation(db, name);
                    }
                }

                virttablequery = "UPDATE " + TABLE_INFO + " SET VERSION=? WHERE UPPER(NAME)=?;";
            }
            else {
                sqlChallenges.close();

                log.debug("Could not find persisted table version for " + name + ". Checking for table's existence");

                // table exists but has no table info entry: upgrade it
                if ((new TableInfo(db, name)).tableExists()) {

                    log.debug("Table " + name + " exists. Going to perform upgrade from UNKNOWN_VERSION to " + version);

                    // go for upgrade
                    this.performTableUpgrade(db, UNKNOWN_VERSION, version);

                    log.debug("Programmed upgrade done.");

                    // store new table version
                    upgrade = true;

                    virttablequery = "UPDATE " + TABLE_INFO + " SET VERSION=? WHERE UPPER(NAME)=?;";

                }
                else {
                    log.debug("Table " + name + " does not exist. Going to create it from scratch.");

                    // go for installation
                    this.performTableInstallation(db);

                    // store new table version
                    upgrade = true;

                    virttablequery = "INSERT INTO " + TABLE_INFO + "(VERSION,NAME) VALUES(?,?);";
                }
            }

            log.debug("Performing Sanity Check...");
            TableInfo info = new TableInfo(db, name);
            // The sanity check runs on the first use of each class in a process, whichever path
            // was taken above.
            performAutomaticTableUpgrade(db, name, UNKNOWN_VERSION, version, info);
            log.debug("Sanity Check done");

            if (upgrade) {
                // update version informations
                db.execSQL(virttablequery, histargs);

            }
        }

    }

    /**
     * Wether database table update is allowed.
     * 
     * @return wether database table update is allowed
     */
    protected boolean allowAutomaticTableUpgrade() {
        // Override to let the sanity check add missing columns with ALTER TABLE.
        return false;
    }

    /**
     * Upgrades the table from the given version to the current one. Called with UNKNOWN_VERSION for tables without
     * table version entry.
     */
    protected abstract void performTableUpgrade(SQLiteDatabase db, int fromVersion, int version);

    /**
     * Compares the table columns with the annotated column fields, logs missing and no longer used columns and adds
     * missing columns if allowAutomaticTableUpgrade() returns true.
     * 
     */
    protected void performAutomaticTableUpgrade(SQLiteDatabase db, String tableName, int fromVersion, int tableVersion, TableInfo info) {

        int colCount = info.getColumnCount();

        log.info("DBCheck: table " + tableName + " is on version " + tableVersion);

        String tableColumns[] = info.getColumnNames();
        // must be uppercase
        for (int i = 0; i < tableColumns.length; i++) {
            // Upper-cased to match the keys of getAnnotatedFields.
            tableColumns[i] = tableColumns[i].toUpperCase();
        }

        HashMap<String, AnnotatedField> fields = this.getAnnotatedFields(Column.class);
        HashMap<String, AnnotatedField> pkFields = this.getAnnotatedFields(PrimaryKey.class);

        // columns which should exist in the table
        HashMap<String, AnnotatedField> shouldTbl = new HashMap<String, AnnotatedField>();
        for (String col : fields.keySet()) {
            AnnotatedField af = fields.get(col);
            shouldTbl.put(col.toUpperCase(), af);
        }

        // which to keep and which to have in deprecated mode
        HashMap<String, AnnotatedField> keepCols = new HashMap<String, AnnotatedField>();
        for (String col : tableColumns) {
            // Table columns without a matching field are only logged, never dropped.
            if (!pkFields.containsKey(col))// skip primary key columns
            {
                AnnotatedField af = fields.get(col);
                if (af != null) {
                    keepCols.put(col, af);
                    shouldTbl.remove(col);
                }
                if (af == null) {
                    log.warn("DBCheck: current " + col + " is NOT required any more (keeping for future use)");
                }
            }
        }

        // remaining columns are missing in the table
        for (String col : shouldTbl.keySet()) {
            AnnotatedField af = fields.get(col);
            if (af != null) {
                log.error("DBCheck: MISSING " + tableName + "." + col + " " + af.anno);
                // Missing columns are added only when a subclass overrides
                // allowAutomaticTableUpgrade to return true. An ALTER failure is logged and the
                // check continues.
                if (allowAutomaticTableUpgrade())
                {
                    Column aCol = af.field.getAnnotation(Column.class);
                    String sqlType = aCol.sqlType();
                    try {
                        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + col + " " + sqlType + ";";
                        log.debug("DBCheck: automatic migration using " + sql);
                        db.execSQL(sql);
                    }
                    catch (SQLException e) {
                        log.info("DBCheck: error while upgrading " + tableName + "." + col + " " + sqlType, e);
                    }
                }
            }
            else {
                log.error("no col for " + col);
            }
        }

    }

    /**
     * Automatic table installation from the annotated fields.
     * 
     * @param db
     * @param tableName
     */
    protected void performAutomaticTableInstallation(SQLiteDatabase db, String tableName) {

        log.info("DBCheck: table " + tableName + " is new");
        HashMap<String, AnnotatedField> fields = getAnnotatedFields(Column.class);
        HashMap<String, AnnotatedField> pkFields = getAnnotatedFields(PrimaryKey.class);

        HashMap<String, AnnotatedField> shouldTbl = new HashMap<String, AnnotatedField>();
        for (String col : fields.keySet()) {
            AnnotatedField af = fields.get(col);
            shouldTbl.put(col, af);
        }
        StringBuffer colstr = new StringBuffer();
        for (String pk : pkFields.keySet()) {
            AnnotatedField af = pkFields.get(pk);
            log.info("DBCheck: NEW PK " + pk + " " + af.anno);
            Field field = af.field;
            PrimaryKey aPk = field.getAnnotation(PrimaryKey.class);

            String sqlType2 = aPk.sqlType();
            colstr.append(pk.toUpperCase() + " " + sqlType2 + " PRIMARY KEY AUTOINCREMENT,");
        }

        for (String col : fields.keySet()) {
            // LAST_ACCESS and LAST_MODIFIED are always appended at the end of the statement, so
            // fields with those names are skipped here to avoid duplicate columns.
            if (col.equalsIgnoreCase("LAST_ACCESS"))// appended automatically at the end
            {

            }
            else if (col.equalsIgnoreCase("LAST_MODIFIED"))// appended automatically at the end
            {

            }
            else {
                AnnotatedField af = fields.get(col);

                log.info("DBCheck: NEW " + col + " " + af.anno);
                Column aCol = af.field.getAnnotation(Column.class);

                String sqlType = aCol.sqlType();
                colstr.append(col.toUpperCase() + " " + sqlType + ",");
            }
        }
        // For example, key ID INTEGER and column NAME TEXT give CREATE TABLE T(ID INTEGER PRIMARY
        // KEY AUTOINCREMENT,NAME TEXT,LAST_ACCESS TIMESTAMP DEFAULT
        // CURRENT_TIMESTAMP,LAST_MODIFIED DATETIME);
        String sql = "CREATE TABLE " + tableName + "(" + colstr.toString() + "LAST_ACCESS TIMESTAMP DEFAULT CURRENT_TIMESTAMP,LAST_MODIFIED DATETIME);";

        try {
            log.debug("DBCheck: automatic installation using " + sql);
            db.execSQL(sql);
        }
        catch (SQLException e) {
            log.warn("DBCheck: error while upgrading " + tableName + ":" + sql, e);
            throw e;
        }
    }

    /**
     * Creates the table of this ActiveRecord class.
     */
    protected abstract void performTableInstallation(SQLiteDatabase db);

    /**
     * Gets the table name via the Table annotation.
     * 
     * @return String representing the name of the database table
     */
    protected String getTableName() {

        // fetches this table's class
        Class<?> cls = this.getClass();

        // fetches annotation
        Table table = cls.getAnnotation(Table.class);

        // checks for annotation
        while (table == null) {
            // The Table annotation may sit on any superclass; the nearest one wins.
            cls = cls.getSuperclass();
            if (cls == null) {
                log.warn("@Table missing, ran out of super.");
                return null;
            }
            table = cls.getAnnotation(Table.class);
        }

        return table.name();
    }

    public static boolean deleteBackUp(Context context, String fileName) {
        boolean exists = false;

        try {
            log.info("delete db backup file: " + fileName);

            if (Environment.getExternalStorageDirectory().canRead()) {

                ExternalStorage storage = new ExternalStorage(context);
                File currentDir = storage.getStorageSubDir("backup");

                File backupFile = new File(currentDir, fileName);

                if (backupFile.exists()) {

                    log.debug("delete ok");
                    // True only if the file existed and was deleted.
                    exists = backupFile.delete();
                }
            }
            else {
                log.error("can't delete backup file");
            }
        }
        catch (Exception e) {
            log.warn("", e);

        }
        return exists;
    }

}
