/*
 * Maps ChatMessage objects to rows of the CHAT_MESSAGE table for greenDAO, which calls these
 * overrides when it inserts, loads and updates entities. The schema in createTable, the ordinals
 * in Properties, the bind positions in both bindValues methods and the cursor offsets in both
 * readEntity methods all follow the same 24-column order. Adding, removing or moving a column
 * therefore means changing all of them together. The _id column is the key: it may be null before
 * insert, after which updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.telvadex.asmoonlivecom.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telvadex.asmoonlivecom.bean.ChatMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_MESSAGE".
 */
public class ChatMessageDao extends AbstractDao<ChatMessage, Long> {

    /**
     * The table name here matches the literal repeated in the SQL of createTable and dropTable, so
     * renaming the table means changing those strings too.
     */
    public static final String TABLENAME = "CHAT_MESSAGE";

    /**
     * Properties of entity ChatMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index. That index is also the cursor offset
         * used by readEntity and one less than the bind position used by bindValues. Only _id is
         * marked as the primary key, and the last argument is the column name used in the CREATE
         * TABLE statement.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property MUserId = new Property(1, int.class, "mUserId", false, "M_USER_ID");
        public final static Property MTargetId = new Property(2, int.class, "mTargetId", false, "M_TARGET_ID");
        public final static Property MContent = new Property(3, String.class, "mContent", false, "M_CONTENT");
        public final static Property MTime = new Property(4, long.class, "mTime", false, "M_TIME");
        public final static Property MIsMine = new Property(5, boolean.class, "mIsMine", false, "M_IS_MINE");
        public final static Property MContentType = new Property(6, int.class, "mContentType", false, "M_CONTENT_TYPE");
        public final static Property MVoiceTime = new Property(7, int.class, "mVoiceTime", false, "M_VOICE_TIME");
        public final static Property MSpeakerId = new Property(8, int.class, "mSpeakerId", false, "M_SPEAKER_ID");
        public final static Property MContactType = new Property(9, int.class, "mContactType", false, "M_CONTACT_TYPE");
        public final static Property MGroupId = new Property(10, int.class, "mGroupId", false, "M_GROUP_ID");
        public final static Property MGroupNextStep = new Property(11, int.class, "mGroupNextStep", false, "M_GROUP_NEXT_STEP");
        public final static Property MGroupNextStepInterval = new Property(12, int.class, "mGroupNextStepInterval", false, "M_GROUP_NEXT_STEP_INTERVAL");
        public final static Property MSortType = new Property(13, int.class, "mSortType", false, "M_SORT_TYPE");
        public final static Property MIsRead = new Property(14, int.class, "mIsRead", false, "M_IS_READ");
        public final static Property MMsgId = new Property(15, int.class, "mMsgId", false, "M_MSG_ID");
        public final static Property MPhotoType = new Property(16, int.class, "mPhotoType", false, "M_PHOTO_TYPE");
        public final static Property ChatType = new Property(17, int.class, "chatType", false, "CHAT_TYPE");
        public final static Property ShowTime = new Property(18, String.class, "showTime", false, "SHOW_TIME");
        public final static Property Answer_one = new Property(19, String.class, "answer_one", false, "ANSWER_ONE");
        public final static Property Answer_two = new Property(20, String.class, "answer_two", false, "ANSWER_TWO");
        public final static Property HasAnwser = new Property(21, boolean.class, "hasAnwser", false, "HAS_ANWSER");
        public final static Property AnswerType = new Property(22, int.class, "answerType", false, "ANSWER_TYPE");
        public final static Property IsFault = new Property(23, boolean.class, "isFault", false, "IS_FAULT");
    }

    /**
     * Builds the DAO from a configuration alone and forwards it to AbstractDao.
     */
    public ChatMessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * Variant that also hands a DaoSession to AbstractDao along with the configuration.
     */
    public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does nothing instead of failing. Primitive fields get NOT NULL
        // columns, while the Long key and the four text columns accept NULL. Booleans are stored
        // as INTEGER 0 or 1.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"M_USER_ID\" INTEGER NOT NULL ," + // 1: mUserId
                "\"M_TARGET_ID\" INTEGER NOT NULL ," + // 2: mTargetId
                "\"M_CONTENT\" TEXT," + // 3: mContent
                "\"M_TIME\" INTEGER NOT NULL ," + // 4: mTime
                "\"M_IS_MINE\" INTEGER NOT NULL ," + // 5: mIsMine
                "\"M_CONTENT_TYPE\" INTEGER NOT NULL ," + // 6: mContentType
                "\"M_VOICE_TIME\" INTEGER NOT NULL ," + // 7: mVoiceTime
                "\"M_SPEAKER_ID\" INTEGER NOT NULL ," + // 8: mSpeakerId
                "\"M_CONTACT_TYPE\" INTEGER NOT NULL ," + // 9: mContactType
                "\"M_GROUP_ID\" INTEGER NOT NULL ," + // 10: mGroupId
                "\"M_GROUP_NEXT_STEP\" INTEGER NOT NULL ," + // 11: mGroupNextStep
                "\"M_GROUP_NEXT_STEP_INTERVAL\" INTEGER NOT NULL ," + // 12: mGroupNextStepInterval
                "\"M_SORT_TYPE\" INTEGER NOT NULL ," + // 13: mSortType
                "\"M_IS_READ\" INTEGER NOT NULL ," + // 14: mIsRead
                "\"M_MSG_ID\" INTEGER NOT NULL ," + // 15: mMsgId
                "\"M_PHOTO_TYPE\" INTEGER NOT NULL ," + // 16: mPhotoType
                "\"CHAT_TYPE\" INTEGER NOT NULL ," + // 17: chatType
                "\"SHOW_TIME\" TEXT," + // 18: showTime
                "\"ANSWER_ONE\" TEXT," + // 19: answer_one
                "\"ANSWER_TWO\" TEXT," + // 20: answer_two
                "\"HAS_ANWSER\" INTEGER NOT NULL ," + // 21: hasAnwser
                "\"ANSWER_TYPE\" INTEGER NOT NULL ," + // 22: answerType
                "\"IS_FAULT\" INTEGER NOT NULL );"); // 23: isFault
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that isn't there is a no-op instead of an error.
        // Otherwise the table and every stored message are removed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement, using position ordinal plus one for each column, from 1
     * for _id to 24 for isFault. clearBindings runs first: nullable fields are skipped rather than
     * bound, so on a reused statement a null field would otherwise keep the previous entity's
     * value instead of becoming NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        stmt.clearBindings();

        Long id = entity.get_id();
        // A null id leaves position 1 unbound, so it is NULL and SQLite's AUTOINCREMENT assigns
        // the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMUserId());
        stmt.bindLong(3, entity.getMTargetId());

        String mContent = entity.getMContent();
        // Nullable text is bound only when present. For example, a message with no content stores
        // NULL in M_CONTENT, and readEntity turns that back into null.
        if (mContent != null) {
            stmt.bindString(4, mContent);
        }
        stmt.bindLong(5, entity.getMTime());
        // Booleans are written as 1 or 0, matching the getShort(...) != 0 read in readEntity.
        stmt.bindLong(6, entity.getMIsMine() ? 1L : 0L);
        stmt.bindLong(7, entity.getMContentType());
        stmt.bindLong(8, entity.getMVoiceTime());
        stmt.bindLong(9, entity.getMSpeakerId());
        stmt.bindLong(10, entity.getMContactType());
        stmt.bindLong(11, entity.getMGroupId());
        stmt.bindLong(12, entity.getMGroupNextStep());
        stmt.bindLong(13, entity.getMGroupNextStepInterval());
        stmt.bindLong(14, entity.getMSortType());
        stmt.bindLong(15, entity.getMIsRead());
        stmt.bindLong(16, entity.getMMsgId());
        stmt.bindLong(17, entity.getMPhotoType());
        stmt.bindLong(18, entity.getChatType());

        String showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindString(19, showTime);
        }

        String answer_one = entity.getAnswer_one();
        if (answer_one != null) {
            stmt.bindString(20, answer_one);
        }

        String answer_two = entity.getAnswer_two();
        if (answer_two != null) {
            stmt.bindString(21, answer_two);
        }
        stmt.bindLong(22, entity.getHasAnwser() ? 1L : 0L);
        stmt.bindLong(23, entity.getAnswerType());
        stmt.bindLong(24, entity.getIsFault() ? 1L : 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement type.
     * Both overloads must keep identical positions and null handling, or rows would differ
     * depending on which statement type greenDAO uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        stmt.clearBindings();

        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMUserId());
        stmt.bindLong(3, entity.getMTargetId());

        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(4, mContent);
        }
        stmt.bindLong(5, entity.getMTime());
        stmt.bindLong(6, entity.getMIsMine() ? 1L : 0L);
        stmt.bindLong(7, entity.getMContentType());
        stmt.bindLong(8, entity.getMVoiceTime());
        stmt.bindLong(9, entity.getMSpeakerId());
        stmt.bindLong(10, entity.getMContactType());
        stmt.bindLong(11, entity.getMGroupId());
        stmt.bindLong(12, entity.getMGroupNextStep());
        stmt.bindLong(13, entity.getMGroupNextStepInterval());
        stmt.bindLong(14, entity.getMSortType());
        stmt.bindLong(15, entity.getMIsRead());
        stmt.bindLong(16, entity.getMMsgId());
        stmt.bindLong(17, entity.getMPhotoType());
        stmt.bindLong(18, entity.getChatType());

        String showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindString(19, showTime);
        }

        String answer_one = entity.getAnswer_one();
        if (answer_one != null) {
            stmt.bindString(20, answer_one);
        }

        String answer_two = entity.getAnswer_two();
        if (answer_two != null) {
            stmt.bindString(21, answer_two);
        }
        stmt.bindLong(22, entity.getHasAnwser() ? 1L : 0L);
        stmt.bindLong(23, entity.getAnswerType());
        stmt.bindLong(24, entity.getIsFault() ? 1L : 0L);
    }

    /**
     * Reads the key from column offset. isNull is checked first so that a NULL _id comes back as
     * null instead of whatever getLong yields.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        // Builds a new ChatMessage through its all-fields constructor, reading column offset plus
        // the Property ordinal for each field. The offset lets greenDAO read an entity that starts
        // partway through a row; for example, with offset 5, mTime comes from column 9. Only the
        // five nullable columns are checked with isNull; the rest are read directly because the
        // schema marks them NOT NULL. Booleans come back true for any nonzero value.
        ChatMessage entity = new ChatMessage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getInt(offset + 1), // mUserId
                cursor.getInt(offset + 2), // mTargetId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mContent
                cursor.getLong(offset + 4), // mTime
                cursor.getShort(offset + 5) != 0, // mIsMine
                cursor.getInt(offset + 6), // mContentType
                cursor.getInt(offset + 7), // mVoiceTime
                cursor.getInt(offset + 8), // mSpeakerId
                cursor.getInt(offset + 9), // mContactType
                cursor.getInt(offset + 10), // mGroupId
                cursor.getInt(offset + 11), // mGroupNextStep
                cursor.getInt(offset + 12), // mGroupNextStepInterval
                cursor.getInt(offset + 13), // mSortType
                cursor.getInt(offset + 14), // mIsRead
                cursor.getInt(offset + 15), // mMsgId
                cursor.getInt(offset + 16), // mPhotoType
                cursor.getInt(offset + 17), // chatType
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // showTime
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // answer_one
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // answer_two
                cursor.getShort(offset + 21) != 0, // hasAnwser
                cursor.getInt(offset + 22), // answerType
                cursor.getShort(offset + 23) != 0 // isFault
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        // Uses the same column mapping as the constructor-based readEntity, but overwrites an
        // existing entity's fields in place. This includes setting _id to null when that column is
        // NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMUserId(cursor.getInt(offset + 1));
        entity.setMTargetId(cursor.getInt(offset + 2));
        entity.setMContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMTime(cursor.getLong(offset + 4));
        entity.setMIsMine(cursor.getShort(offset + 5) != 0);
        entity.setMContentType(cursor.getInt(offset + 6));
        entity.setMVoiceTime(cursor.getInt(offset + 7));
        entity.setMSpeakerId(cursor.getInt(offset + 8));
        entity.setMContactType(cursor.getInt(offset + 9));
        entity.setMGroupId(cursor.getInt(offset + 10));
        entity.setMGroupNextStep(cursor.getInt(offset + 11));
        entity.setMGroupNextStepInterval(cursor.getInt(offset + 12));
        entity.setMSortType(cursor.getInt(offset + 13));
        entity.setMIsRead(cursor.getInt(offset + 14));
        entity.setMMsgId(cursor.getInt(offset + 15));
        entity.setMPhotoType(cursor.getInt(offset + 16));
        entity.setChatType(cursor.getInt(offset + 17));
        entity.setShowTime(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAnswer_one(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAnswer_two(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setHasAnwser(cursor.getShort(offset + 21) != 0);
        entity.setAnswerType(cursor.getInt(offset + 22));
        entity.setIsFault(cursor.getShort(offset + 23) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ChatMessage entity) {
        // Returns null for a null entity instead of failing. It also returns null for an entity
        // that has not been inserted yet and has no id.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ChatMessage entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert. Unlike getKey,
        // this calls get_id directly, so the entity must not be null.
        return entity.get_id() != null;
    }

    /**
     * Returning true marks ChatMessage rows as updateable for greenDAO's update paths.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Copies the row id SQLite assigned on insert into the entity and returns it as the key. For
     * example, inserting a message with a null _id into a table whose highest id so far is 41 sets
     * _id to 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
}
