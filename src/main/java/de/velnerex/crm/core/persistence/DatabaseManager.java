/*
 * Singleton gateway to the local SQLite file "OfflineData.db". initializeInstance must run once,
 * as CursorApplication does, before getInstance is used. The nested helper creates all tables, and
 * rebuilds them when the version changes. Each data method gets the shared connection from
 * openDatabase, picks a per-type strategy by the parcelable's simple class name, and hands the SQL
 * work to it. Writes can optionally be wrapped in raw BEGIN/COMMIT statements, with a ROLLBACK if
 * a RuntimeException is thrown. The open counter and the connection are shared state, guarded by
 * synchronized methods.
 */
package de.velnerex.crm.core.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.core.persistence.contract.ColumnContractInfo;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.contract.RelationMetaDataContract;
import de.velnerex.crm.core.persistence.strategy.AttributeContainerDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.AttributeContainerDisplayNameDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.AttributeMetaDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.DefaultDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.DraftDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.EntityMetaDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.HistoryDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.MetaDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.core.persistence.strategy.RelationMetaDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.RelationWspAcDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.SearchDataBaseStrategy;
import de.velnerex.crm.core.persistence.strategy.WorkSpaceDataBaseStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.mask.MasksParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityIconsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.MetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager
{
  /**
   * Set once by initializeInstance and never reset.
   */
  private static DatabaseManager instance;
  /**
   * Static and created together with the instance, so it lives as long as the process.
   */
  private static SQLiteOpenHelper     mDatabaseHelper;
  private        SQLiteDatabase       mDatabase;
  /**
   * Zero means no connection has been handed out.
   */
  private        AtomicInteger        mOpenCounter = new AtomicInteger();

  //Datatypes
  public static final String NUMERIC_TYPE = "NUMERIC";
  public static final String TEXT_TYPE    = "TEXT";
  public static final String INTEGER_TYPE = "INTEGER";




  /**
   * Repeated calls do nothing, so a later call with another context is ignored.
   */
  public static synchronized void initializeInstance(Context context) {
    if (instance == null) {
      instance = new DatabaseManager();
      mDatabaseHelper = new DatabaseLogicController(context);
    }
  }

  /**
   * Throws IllegalStateException until initializeInstance has run.
   */
  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                                          " is not initialized, run initializeInstance(..) method first.");
    }
    return instance;
  }

  public synchronized boolean isOpen() {
    return mOpenCounter.get() > 0;
  }

  /**
   * The counter is raised only when it is zero, so it never goes above 1. Example: open gives 1
   * and opens the connection; a second open sees isOpen true and returns the same connection
   * without counting; one closeDatabase then closes it.
   */
  public synchronized SQLiteDatabase openDatabase() throws SQLiteException {
    if (!isOpen()) {
      if (mOpenCounter.incrementAndGet() == 1) {
        mDatabase = mDatabaseHelper.getWritableDatabase();
      }
    }
    return mDatabase;
  }

  public synchronized void closeDatabase() {
    // Closes the connection only when the count drops to exactly zero.
    if (mOpenCounter.decrementAndGet() == 0) {
      mDatabase.close();
    }
  }

  /**
   * Matches on getSimpleName only, so two classes with the same simple name in different packages
   * map to the same strategy. Any class not listed returns null, and the callers below then throw
   * NullPointerException when they use it.
   */
  public static DefaultDataBaseStrategy setDatabaseStrategy(Class<? extends Parcelable> classType){
    DefaultDataBaseStrategy strategy = null;
    if(classType.getSimpleName().equals(AttributeMetaDataParcelable.class.getSimpleName()))
    {
      strategy = AttributeMetaDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(EntityMetaDataParcelable.class.getSimpleName())))
    {
      strategy = EntityMetaDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(RelationMetaDataParcelable.class.getSimpleName()))) {
      strategy = RelationMetaDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(MasksParcelable.class.getSimpleName()))) {
      // Masks and entity icons share the entity metadata strategy.
      strategy = EntityMetaDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(EntityIconsParcelable.class.getSimpleName()))) {
      strategy = EntityMetaDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(MetaDataParcelable.class.getSimpleName()))) {
      strategy = MetaDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(AttributeContainerParcelable.class.getSimpleName()))) {
      strategy = AttributeContainerDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(DraftParcelable.class.getSimpleName()))) {
      strategy = DraftDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(WorkSpaceParcelable.class.getSimpleName()))) {
      strategy = WorkSpaceDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(RelationWspAcParcelable.class.getSimpleName()))) {
      strategy = RelationWspAcDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(SearchParcelable.class.getSimpleName()))) {
      strategy = SearchDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(AttributeContainerDisplayNameParcelable.class.getSimpleName()))) {
      strategy = AttributeContainerDisplayNameDataBaseStrategy.getInstance();
    }
    else if ((classType.getSimpleName().equals(SearchHistoryParcelable.class.getSimpleName()))) {
      strategy = HistoryDataBaseStrategy.getInstance();
    }



    return strategy;
  }


  /**
   * Starts a raw transaction that the caller must end with closeTransaction. Until then, the
   * methods below must be called with useTransaction false, because SQLite rejects a BEGIN inside
   * an open transaction.
   */
  public SQLiteDatabase openTransaction(){
    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
    database.execSQL("BEGIN");
    return database;
  }

  public void closeTransaction(SQLiteDatabase database){

    // Commits only; the connection stays open, and failures are not rolled back here.
    database.execSQL("COMMIT");
  }

  /**
   * The strategy is chosen from the first element's class, so the list must hold one type; an
   * empty list throws IndexOutOfBoundsException. No transaction is opened here, so the caller
   * controls it.
   */
  public  <T extends Parcelable> void createBulk (SQLiteDatabase database, List<T> data, ColumnContractInfo columnContractInfo)
  {
    setDatabaseStrategy(data.get(0).getClass()).insertBulk(database, data, columnContractInfo);
  }


  public  <T extends Parcelable> void create (T objectToCreate, boolean useTransaction)
  {
    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
    // Pass false when already inside openTransaction, since a nested BEGIN fails.
    if(useTransaction)
      database.execSQL("BEGIN");
    try {
      setDatabaseStrategy(objectToCreate.getClass()).insertOrUpdateEntry(database, objectToCreate);
    } catch (RuntimeException e) {
      if(useTransaction)
        database.execSQL("ROLLBACK");
      throw e;
    }
    if(useTransaction)
      database.execSQL("COMMIT");
  }



  /**
   *
   * @param classType      : Type of parcelable that needs to be updated
   * @param predicate      : Predicate info for the update that needs to be executed
   */
  public  <T extends Parcelable> void update (Class<T> classType, Predicate predicate, boolean useTransaction)
  {
    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
    if(useTransaction)
      database.execSQL("BEGIN");
    try {
      this.setDatabaseStrategy(classType).update(database, predicate);
    } catch (RuntimeException e) {
      if(useTransaction)
        database.execSQL("ROLLBACK");
      throw e;
    }
    if(useTransaction)
      database.execSQL("COMMIT");
  }

  /**
   * Runs without a transaction; the strategy's result is cast unchecked to T.
   */
  public  <T extends Parcelable> T readSingleEntry (Class<T> classType, @NonNull Predicate condition) {


    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

    return (T) setDatabaseStrategy(classType).readSingleEntry(database, condition);
  }


  public  <T extends Parcelable> ArrayList<T> readEntries (Class<T> classType, @NonNull Predicate predicate)

      throws SQLiteException
  {
    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

    // Unchecked cast; the elements are whatever the chosen strategy builds.
    return (ArrayList<T>) setDatabaseStrategy(classType).readEntries(database, predicate);
  }

  /**
   * The strategy comes from the runtime class of objectToDelete; the return value is the row count
   * the strategy reports.
   */
  public  <T extends Parcelable> int deleteEntry (T objectToDelete, Predicate condition, boolean useTransaction)
   {
    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
    if(useTransaction)
      database.execSQL("BEGIN");
    int rowsEffected;
    try {
      rowsEffected = setDatabaseStrategy(objectToDelete.getClass())
          .deleteEntries(database, objectToDelete,condition);
    } catch (RuntimeException e) {
      if(useTransaction)
        database.execSQL("ROLLBACK");
      throw e;
    }

    if(useTransaction)
      database.execSQL("COMMIT");
    return rowsEffected;
  }

  /**
   * Always opens its own BEGIN/COMMIT, so it must not be called inside openTransaction. There is
   * no rollback if the strategy throws.
   */
  public <T extends Parcelable> int deleteAllEntries(Class<T> classType){
    SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
    database.execSQL("BEGIN");
    int rowsEffected = setDatabaseStrategy(classType).deleteAllEntries(database);
    database.execSQL("COMMIT");
    return rowsEffected;
  }


  /**
   * Drops and recreates the given metadata or search table; other table names are ignored.
   * @param tableName      What kind of table you want to delete
   * @param database       Current database
   */
  public void truncateTable(String tableName, SQLiteDatabase database){

    // Names must match exactly, including case; any other name leaves the database untouched.
    // Drop-and-create removes every row along with the table.
    if ("ENTITYMETADATA".equals(tableName)){
      database.execSQL(EntityMetadataContract.createDropTable());
      database.execSQL(EntityMetadataContract.createTable());
    }
    else if ("RELATIONMETADATA".equals(tableName)){
      database.execSQL(RelationMetaDataContract.createDropTable());
      database.execSQL(RelationMetaDataContract.createTable());
    }
    else if("ATTRIBUTEMETADATA".equals(tableName)) {
      database.execSQL(AttributeMetaDataContract.createDropTable());
      database.execSQL(AttributeMetaDataContract.createTable());
    } else if ("METADATA".equals(tableName))
    {
      // These schemas must stay identical to the ones in onCreate.
      database.execSQL("DROP TABLE IF EXISTS METADATA");
      database.execSQL("CREATE TABLE METADATA (NAME TEXT, VALUE TEXT, UNIQUE (NAME) ON CONFLICT REPLACE)");
    } else if ("SEARCH".equals(tableName)) {
      database.execSQL("DROP TABLE IF EXISTS SEARCH");
      database.execSQL("CREATE TABLE SEARCH (DISPLAYNAME TEXT, ENTITYNAME TEXT, PLAINKEY TEXT, UNIQUE (PLAINKEY) ON CONFLICT REPLACE)");
    }
  }

  /**
   * Empties six tables in one transaction but keeps their schema. ATTRIBUTECONTAINER, DRAFT,
   * WORKSPACE, rWSPAC and DISPLAYNAMES are left as they are.
   */
  public static void clearDatabase() {
    SQLiteDatabase database = getInstance().openDatabase();
    database.execSQL("BEGIN");
    database.execSQL("DELETE FROM " + "METADATA");
    database.execSQL("DELETE FROM " + "ATTRIBUTEMETADATA");
    database.execSQL("DELETE FROM " + "ENTITYMETADATA");
    database.execSQL("DELETE FROM " + "RELATIONMETADATA");
    database.execSQL("DELETE FROM " + "SEARCH");
    database.execSQL("DELETE FROM " + "HISTORY");
    database.execSQL("COMMIT");
  }

  /**
   * SQLiteOpenHelper calls onCreate when the file is first created and onUpgrade when the stored
   * version is lower than DATABASE_VERSION.
   */
  private static class DatabaseLogicController extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "OfflineData.db";
    /**
     * Raising this number triggers onUpgrade, which wipes all offline data.
     */
    private static final int    DATABASE_VERSION = 2;

    public DatabaseLogicController(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

      @Override
      public void onCreate(SQLiteDatabase db)
      {
        // UNIQUE NAME with REPLACE makes this a key-value table: inserting an existing name
        // replaces that row.
        db.execSQL(
            "CREATE TABLE METADATA (NAME TEXT, VALUE TEXT, UNIQUE (NAME) ON CONFLICT REPLACE)");

        db.execSQL(AttributeMetaDataContract.createTable());
        db.execSQL(EntityMetadataContract.createTable());
        db.execSQL(RelationMetaDataContract.createTable());
        db.execSQL(
            "CREATE TABLE SEARCH (DISPLAYNAME TEXT, ENTITYNAME TEXT, PLAINKEY TEXT, UNIQUE (PLAINKEY) ON CONFLICT REPLACE)");
        // LUCENEDESCRIPTION is declared without a type, so SQLite gives it no type affinity.
        db.execSQL(
            "CREATE TABLE ATTRIBUTECONTAINER (PK TEXT PRIMARY KEY, RIGHT_PK TEXT, ENTITYNAME TEXT, WRITABLE NUMERIC," +
                " FAVORITE NUMERIC, IS_OBSERVED NUMERIC, UPDATE_DATE TEXT, DOWNLOAD_DATE TEXT, "
                + "AC_VALUES TEXT, STATUS TEXT, LUCENEDESCRIPTION)");
        // UNIQUE AC with REPLACE means a new draft for the same AC replaces the older one, even if
        // its PK differs.
        db.execSQL(
            "CREATE TABLE DRAFT (PK TEXT PRIMARY KEY, AC TEXT, WSP_ID TEXT, ENTITYNAME TEXT," +
                " WRITABLE NUMERIC, DRAFT_DATE TEXT, UPDATE_DATE TEXT, FAILURE_DATE TEXT, "
                + "DOWNLOAD_DATE TEXT, AC_VALUES TEXT, CONFIG TEXT, STATUS TEXT, LOCKED INTEGER, " +
                "UNIQUE (AC) ON CONFLICT REPLACE)");
        db.execSQL(
            "CREATE TABLE WORKSPACE (ID TEXT, ENTITYNAME TEXT, INSERT_ALLOWED NUMERIC, " +
                "REMOVE_ALLOWED NUMERIC, RESULT_CONFIG TEXT, STATUS TEXT, PARENT TEXT, LINKABLE NUMERIC," +
                " ROLE_WORKSPACE NUMERIC, LOOKUP_PARENT_PK TEXT, LOOKUP_RELATION TEXT, UNIQUE (ID) ON CONFLICT REPLACE)");
        // The same workspace and PK pair is stored only once; a repeat insert replaces the row
        // along with its order value.
        db.execSQL("CREATE TABLE rWSPAC(wspID TEXT,acPK TEXT, orderCol INTEGER, UNIQUE (wspID,acPK) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE DISPLAYNAMES(DISLAYNAME TEXT,wspID TEXT, acPK TEXT, UNIQUE (wspID,acPK) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE HISTORY(pk TEXT, data TEXT, UNIQUE (pk) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      // Drops every table whatever oldVersion is, so drafts and all cached data are lost on any
      // upgrade.
      db.execSQL("DROP TABLE IF EXISTS METADATA");
      db.execSQL(AttributeMetaDataContract.createDropTable());
      db.execSQL(EntityMetadataContract.createDropTable());
      db.execSQL(RelationMetaDataContract.createDropTable());
      db.execSQL("DROP TABLE IF EXISTS SEARCH");
      db.execSQL("DROP TABLE IF EXISTS ATTRIBUTECONTAINER");
      db.execSQL("DROP TABLE IF EXISTS DRAFT");
      db.execSQL("DROP TABLE IF EXISTS WORKSPACE");
      db.execSQL("DROP TABLE IF EXISTS rWSPAC");
      db.execSQL("DROP TABLE IF EXISTS DISPLAYNAMES");
      db.execSQL("DROP TABLE IF EXISTS HISTORY");

      // Rebuilds the schema exactly as on a fresh install.
      onCreate(db);

    }

  }

}
