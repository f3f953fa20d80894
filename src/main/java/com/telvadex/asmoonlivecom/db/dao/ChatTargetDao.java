/*
 * Maps ChatTarget objects to rows of the CHAT_TARGET SQLite table for greenDAO: it creates and
 * drops the table, binds an entity's fields into insert or update statements, and rebuilds
 * entities from query cursors. One column order is shared by the Properties ordinals, the CREATE
 * TABLE statement, the 1-based bind indices in both bindValues methods and the cursor offsets in
 * both readEntity methods, and all of these must agree. Nullable fields (Long, Integer, String)
 * are bound only when set and read back through an isNull check. The int fields map to NOT NULL
 * columns and are always bound and read directly. After an insert, the row id becomes the entity's
 * _id key.
 */
package com.telvadex.asmoonlivecom.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telvadex.asmoonlivecom.db.dao.entity.ChatTarget;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by the Long _id column; the greenDAO base class runs insert, query, update and delete and
 * calls back into the methods below for the table-specific steps.
 */
public class ChatTargetDao extends AbstractDao<ChatTarget, Long> {

    /**
     * The SQL below spells the table name out literally rather than using this constant, so a
     * rename has to change both.
     */
    public static final String TABLENAME = "CHAT_TARGET";

    /**
     * Property descriptors used to build queries, e.g. a condition on Properties.MUserId compares
     * against column M_USER_ID. Each ordinal is the column's position: ordinal n is read at cursor
     * offset+n and bound at statement index n+1. For example, MTitle with ordinal 19 is read at
     * offset+19 and bound at index 20. Only _id is flagged as the primary key.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property MId = new Property(1, Integer.class, "mId", false, "M_ID");
        public final static Property MUserId = new Property(2, Integer.class, "mUserId", false, "M_USER_ID");
        public final static Property MNickname = new Property(3, String.class, "mNickname", false, "M_NICKNAME");
        public final static Property MHeadImageUrl = new Property(4, String.class, "mHeadImageUrl", false, "M_HEAD_IMAGE_URL");
        public final static Property MUnreadNum = new Property(5, int.class, "mUnreadNum", false, "M_UNREAD_NUM");
        public final static Property MDistance = new Property(6, int.class, "mDistance", false, "M_DISTANCE");
        public final static Property MIsGetReply = new Property(7, int.class, "mIsGetReply", false, "M_IS_GET_REPLY");
        public final static Property MTotalStep = new Property(8, int.class, "mTotalStep", false, "M_TOTAL_STEP");
        public final static Property MSpeakerId = new Property(9, int.class, "mSpeakerId", false, "M_SPEAKER_ID");
        public final static Property MIsVip = new Property(10, int.class, "mIsVip", false, "M_IS_VIP");
        public final static Property MKeepLevel = new Property(11, int.class, "mKeepLevel", false, "M_KEEP_LEVEL");
        public final static Property MUserType = new Property(12, int.class, "mUserType", false, "M_USER_TYPE");
        public final static Property MIsFiltered = new Property(13, int.class, "mIsFiltered", false, "M_IS_FILTERED");
        public final static Property MEnable = new Property(14, int.class, "mEnable", false, "M_ENABLE");
        public final static Property MVideoPrice = new Property(15, int.class, "mVideoPrice", false, "M_VIDEO_PRICE");
        public final static Property MAudioPrice = new Property(16, int.class, "mAudioPrice", false, "M_AUDIO_PRICE");
        public final static Property MHaveRedEnvelope = new Property(17, int.class, "mHaveRedEnvelope", false, "M_HAVE_RED_ENVELOPE");
        public final static Property MIsOpenRedEnvelope = new Property(18, int.class, "mIsOpenRedEnvelope", false, "M_IS_OPEN_RED_ENVELOPE");
        public final static Property MTitle = new Property(19, String.class, "mTitle", false, "M_TITLE");
        public final static Property MLevel = new Property(20, int.class, "mLevel", false, "M_LEVEL");
        public final static Property Noble = new Property(21, int.class, "noble", false, "NOBLE");
        public final static Property SuperNoble = new Property(22, int.class, "superNoble", false, "SUPER_NOBLE");
        public final static Property Distance = new Property(23, String.class, "distance", false, "DISTANCE");
    }


    /**
     * Builds the DAO from a config alone; DaoSession uses the two-argument form below instead.
     */
    public ChatTargetDao(DaoConfig config) {
        super(config);
    }

    /**
     * Form called by DaoSession, which passes its own cloned config so this DAO uses that
     * session's identity scope.
     */
    public ChatTargetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, which is harmless on
        // a database that already has the table; without it, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. Columns for int fields are NOT
        // NULL, so readEntity can read them without a null check, while _id, the Integer fields
        // and the text fields allow NULL. AUTOINCREMENT on _id makes SQLite assign the key when
        // none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_TARGET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"M_ID\" INTEGER," + // 1: mId
                "\"M_USER_ID\" INTEGER," + // 2: mUserId
                "\"M_NICKNAME\" TEXT," + // 3: mNickname
                "\"M_HEAD_IMAGE_URL\" TEXT," + // 4: mHeadImageUrl
                "\"M_UNREAD_NUM\" INTEGER NOT NULL ," + // 5: mUnreadNum
                "\"M_DISTANCE\" INTEGER NOT NULL ," + // 6: mDistance
                "\"M_IS_GET_REPLY\" INTEGER NOT NULL ," + // 7: mIsGetReply
                "\"M_TOTAL_STEP\" INTEGER NOT NULL ," + // 8: mTotalStep
                "\"M_SPEAKER_ID\" INTEGER NOT NULL ," + // 9: mSpeakerId
                "\"M_IS_VIP\" INTEGER NOT NULL ," + // 10: mIsVip
                "\"M_KEEP_LEVEL\" INTEGER NOT NULL ," + // 11: mKeepLevel
                "\"M_USER_TYPE\" INTEGER NOT NULL ," + // 12: mUserType
                "\"M_IS_FILTERED\" INTEGER NOT NULL ," + // 13: mIsFiltered
                "\"M_ENABLE\" INTEGER NOT NULL ," + // 14: mEnable
                "\"M_VIDEO_PRICE\" INTEGER NOT NULL ," + // 15: mVideoPrice
                "\"M_AUDIO_PRICE\" INTEGER NOT NULL ," + // 16: mAudioPrice
                "\"M_HAVE_RED_ENVELOPE\" INTEGER NOT NULL ," + // 17: mHaveRedEnvelope
                "\"M_IS_OPEN_RED_ENVELOPE\" INTEGER NOT NULL ," + // 18: mIsOpenRedEnvelope
                "\"M_TITLE\" TEXT," + // 19: mTitle
                "\"M_LEVEL\" INTEGER NOT NULL ," + // 20: mLevel
                "\"NOBLE\" INTEGER NOT NULL ," + // 21: noble
                "\"SUPER_NOBLE\" INTEGER NOT NULL ," + // 22: superNoble
                "\"DISTANCE\" TEXT);"); // 23: distance
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // The quoted name matches the one createTable uses; ifExists avoids an error when the
        // table is missing, which DevOpenHelper relies on when it drops before recreating.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_TARGET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatTarget entity) {
        // The statement is reused across entities, so clearing comes first. A field that is null
        // now is simply not bound, and without the clear it would keep the previous entity's value
        // instead of NULL.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // A null _id leaves parameter 1 NULL, so SQLite assigns a new key on insert, and
            // updateKeyAfterInsert then copies that key back.
            stmt.bindLong(1, _id);
        }
 
        Integer mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(2, mId);
        }
 
        Integer mUserId = entity.getMUserId();
        if (mUserId != null) {
            stmt.bindLong(3, mUserId);
        }
 
        String mNickname = entity.getMNickname();
        if (mNickname != null) {
            stmt.bindString(4, mNickname);
        }
 
        String mHeadImageUrl = entity.getMHeadImageUrl();
        if (mHeadImageUrl != null) {
            stmt.bindString(5, mHeadImageUrl);
        }
        // The int fields have no null state and are bound unconditionally at index ordinal+1, e.g.
        // mUnreadNum (ordinal 5) at index 6.
        stmt.bindLong(6, entity.getMUnreadNum());
        stmt.bindLong(7, entity.getMDistance());
        stmt.bindLong(8, entity.getMIsGetReply());
        stmt.bindLong(9, entity.getMTotalStep());
        stmt.bindLong(10, entity.getMSpeakerId());
        stmt.bindLong(11, entity.getMIsVip());
        stmt.bindLong(12, entity.getMKeepLevel());
        stmt.bindLong(13, entity.getMUserType());
        stmt.bindLong(14, entity.getMIsFiltered());
        stmt.bindLong(15, entity.getMEnable());
        stmt.bindLong(16, entity.getMVideoPrice());
        stmt.bindLong(17, entity.getMAudioPrice());
        stmt.bindLong(18, entity.getMHaveRedEnvelope());
        stmt.bindLong(19, entity.getMIsOpenRedEnvelope());
 
        String mTitle = entity.getMTitle();
        if (mTitle != null) {
            stmt.bindString(20, mTitle);
        }
        stmt.bindLong(21, entity.getMLevel());
        stmt.bindLong(22, entity.getNoble());
        stmt.bindLong(23, entity.getSuperNoble());
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(24, distance);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatTarget entity) {
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        Integer mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(2, mId);
        }
 
        Integer mUserId = entity.getMUserId();
        if (mUserId != null) {
            stmt.bindLong(3, mUserId);
        }
 
        String mNickname = entity.getMNickname();
        if (mNickname != null) {
            stmt.bindString(4, mNickname);
        }
 
        String mHeadImageUrl = entity.getMHeadImageUrl();
        if (mHeadImageUrl != null) {
            stmt.bindString(5, mHeadImageUrl);
        }
        stmt.bindLong(6, entity.getMUnreadNum());
        stmt.bindLong(7, entity.getMDistance());
        stmt.bindLong(8, entity.getMIsGetReply());
        stmt.bindLong(9, entity.getMTotalStep());
        stmt.bindLong(10, entity.getMSpeakerId());
        stmt.bindLong(11, entity.getMIsVip());
        stmt.bindLong(12, entity.getMKeepLevel());
        stmt.bindLong(13, entity.getMUserType());
        stmt.bindLong(14, entity.getMIsFiltered());
        stmt.bindLong(15, entity.getMEnable());
        stmt.bindLong(16, entity.getMVideoPrice());
        stmt.bindLong(17, entity.getMAudioPrice());
        stmt.bindLong(18, entity.getMHaveRedEnvelope());
        stmt.bindLong(19, entity.getMIsOpenRedEnvelope());
 
        String mTitle = entity.getMTitle();
        if (mTitle != null) {
            stmt.bindString(20, mTitle);
        }
        stmt.bindLong(21, entity.getMLevel());
        stmt.bindLong(22, entity.getNoble());
        stmt.bindLong(23, entity.getSuperNoble());
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(24, distance);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; offset shifts every index when the
        // entity's columns do not start at position 0 of the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatTarget readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the cursor row. The argument order must match both the
        // ChatTarget constructor's parameters and the column order. Nullable columns come back as
        // null rather than 0.
        ChatTarget entity = new ChatTarget( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // mId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mUserId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mNickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mHeadImageUrl
            cursor.getInt(offset + 5), // mUnreadNum
            cursor.getInt(offset + 6), // mDistance
            cursor.getInt(offset + 7), // mIsGetReply
            cursor.getInt(offset + 8), // mTotalStep
            cursor.getInt(offset + 9), // mSpeakerId
            cursor.getInt(offset + 10), // mIsVip
            cursor.getInt(offset + 11), // mKeepLevel
            cursor.getInt(offset + 12), // mUserType
            cursor.getInt(offset + 13), // mIsFiltered
            cursor.getInt(offset + 14), // mEnable
            cursor.getInt(offset + 15), // mVideoPrice
            cursor.getInt(offset + 16), // mAudioPrice
            cursor.getInt(offset + 17), // mHaveRedEnvelope
            cursor.getInt(offset + 18), // mIsOpenRedEnvelope
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // mTitle
            cursor.getInt(offset + 20), // mLevel
            cursor.getInt(offset + 21), // noble
            cursor.getInt(offset + 22), // superNoble
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // distance
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatTarget entity, int offset) {
        // Refreshes an existing entity in place, field by field, with the same offsets and null
        // rules as the constructor-based readEntity above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMUserId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMHeadImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMUnreadNum(cursor.getInt(offset + 5));
        entity.setMDistance(cursor.getInt(offset + 6));
        entity.setMIsGetReply(cursor.getInt(offset + 7));
        entity.setMTotalStep(cursor.getInt(offset + 8));
        entity.setMSpeakerId(cursor.getInt(offset + 9));
        entity.setMIsVip(cursor.getInt(offset + 10));
        entity.setMKeepLevel(cursor.getInt(offset + 11));
        entity.setMUserType(cursor.getInt(offset + 12));
        entity.setMIsFiltered(cursor.getInt(offset + 13));
        entity.setMEnable(cursor.getInt(offset + 14));
        entity.setMVideoPrice(cursor.getInt(offset + 15));
        entity.setMAudioPrice(cursor.getInt(offset + 16));
        entity.setMHaveRedEnvelope(cursor.getInt(offset + 17));
        entity.setMIsOpenRedEnvelope(cursor.getInt(offset + 18));
        entity.setMTitle(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMLevel(cursor.getInt(offset + 20));
        entity.setNoble(cursor.getInt(offset + 21));
        entity.setSuperNoble(cursor.getInt(offset + 22));
        entity.setDistance(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatTarget entity, long rowId) {
        // For a table whose _id is INTEGER PRIMARY KEY, the insert's row id is the _id value, so
        // storing it lets later updates and deletes find this row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatTarget entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(ChatTarget entity) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument; an entity
        // without a set _id, such as one not yet inserted, reports false.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Enables greenDAO's update and refresh operations for this entity type.
        return true;
    }
    
}
