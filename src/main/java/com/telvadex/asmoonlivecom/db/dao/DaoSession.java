/*
 * Gives one unit of work its own pair of DAOs, built from copies of the DaoMaster's configs so
 * that each session keeps a separate identity cache; clear empties both caches.
 */
package com.telvadex.asmoonlivecom.db.dao;

import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.db.dao.entity.ChatTarget;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatMessageDaoConfig;
    private final DaoConfig chatTargetDaoConfig;
 
    private final ChatMessageDao chatMessageDao;
    private final ChatTargetDao chatTargetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the scopes of other sessions on
        // the same DaoMaster. If the class was never registered, get returns null and this line
        // throws.
        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        chatTargetDaoConfig = daoConfigMap.get(ChatTargetDao.class).clone();
        chatTargetDaoConfig.initIdentityScope(type);

        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);
        chatTargetDao = new ChatTargetDao(chatTargetDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic insert, update and load calls
        // reach the right table.
        registerDao(ChatMessage.class, chatMessageDao);
        registerDao(ChatTarget.class, chatTargetDao);
    }
    
    public void clear() {
        chatMessageDaoConfig.clearIdentityScope();
        chatTargetDaoConfig.clearIdentityScope();
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public ChatTargetDao getChatTargetDao() {
        return chatTargetDao;
    }

}
