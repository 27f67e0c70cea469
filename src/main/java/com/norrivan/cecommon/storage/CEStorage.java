/*
 * Stores the app's per-device state in several private SharedPreferences files, each value kept as
 * a JSON string through one shared Gson instance. All writes go through saveObject and
 * saveToPreference, and all reads go through getObject, which returns null when a value is missing
 * or cannot be parsed. The single instance caches the profile, area list, password, user id,
 * inventory and several id sets in fields. These fields are loaded on first get and replaced on
 * set, so later reads skip the file. The id sets are wrapped as synchronized sets and rewritten
 * whole after each change, while the say-hi set lives only in memory.
 */
package com.norrivan.cecommon.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.data.AppConfig;
import com.norrivan.cecommon.data.AreaInfo;
import com.norrivan.cecommon.data.EmojiConfig;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.ReplyMsgAlertInfo;
import com.norrivan.cecommon.utils.KeyValuePair;
import com.norrivan.cecommon.utils.billing.Inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CEStorage {
    private static final String tag = CEStorage.class.getSimpleName();
    /**
     * Names of the preference files. The loved-data file holds every persisted id set and the
     * blacklist, so clearLovedDataFile wipes all of them together, while the inventory file holds
     * purchase-related values.
     */
    private static final String c_LovedDataFile = "ce_loved_data";
    private static final String c_SimpleDataFile = "cedata";
    private static final String c_CEConfigFile = "ce_config";
    private static final String c_IntevtoryFile = "ce_inventory_data";//储存购买的数据源
    private static final String c_AppConfigFile = "ce_app_config_data";

    /**
     * Created eagerly when the class loads. Together with the private constructor, this keeps one
     * instance per process, reached only through inst().
     */
    private static CEStorage instance = new CEStorage();
    private static Gson gson = new Gson();
    private Member profile;
    private List<AreaInfo> area;
    private String password;
    private Long userId;
    private Set<Long> lovedBodyShows;
    private Set<Long> heartMoveUserSet;
    private Set<Long> blacklist;
    /**
     * Kept only in memory and never written to a file. Both getInvitedUsers and getSayHiUsers
     * return this same set, so its contents are lost on process restart or on resetData.
     */
    private Set<Long> sayHiUsers = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Shared by the plain and the coins inventory accessors, so whichever one loads or sets it
     * first decides what both return until it is set again.
     */
    private Inventory skuDetailInventory = null;
    /**
     * Memory-only flag that starts as false on each launch and is never persisted.
     */
    private boolean needUpdateMyProfile;
    private Set<Long> invitedRecordingUser;
    private Set<Long> invitedPrivatePhotoUser;
    private Set<Long> invitedBodyShowUser;

    public boolean isNeedUpdateMyProfile() {
        return needUpdateMyProfile;
    }
    public void setNeedUpdateMyProfile(boolean needUpdateMyProfile) {
        this.needUpdateMyProfile = needUpdateMyProfile;
    }
    private CEStorage() {
    }

    public static CEStorage inst() {
        return instance;
    }

    /**
     * Clears only cached state. The three persisted sets become null, so the next getter reloads
     * them from the loved-data file. Profile, area, password, user id, inventory and the invited
     * sets keep their cached values. To actually drop the stored sets, call clearLovedDataFile
     * before this.
     */
    public void resetData() {
        lovedBodyShows = null;
        heartMoveUserSet = null;
        sayHiUsers = Collections.synchronizedSet(new HashSet<Long>());
        blacklist = null;
    }

    /**
     * Synchronized so that concurrent writers do not interleave their editors. apply updates the
     * in-memory preferences at once and writes to disk in the background, so no success or failure
     * is reported to the caller.
     */
    private synchronized void saveToPreference(String fileName, String key, String value) {
        SharedPreferences mySharedPreferences = DatingAppApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Falls back to an empty string when the key is absent rather than returning null.
     */
    private String getValue(String fileName, String key) {
        return DatingAppApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Any exception thrown while parsing is logged as a warning and turns into a null result.
     * Getters that return primitives therefore substitute their own defaults.
     */
    @SuppressWarnings("unchecked")
    private <T> T getObject(String fileName, String key, TypeToken<T> typeToken) {
        T o = null;
        String value = getValue(fileName, key);
        if (value != null && key.length() != 0) {
            try {
                o = gson.fromJson(value, typeToken.getType());
            } catch (Exception e) {
                Log.w(tag, e.getMessage());
            }

        }
        return o;
    }

    /**
     * The whole object is serialized on every call, so each change to a set rewrites the full JSON
     * array of ids under that key.
     */
    private void saveObject(String fileName, String key, Object object) {
        String value = gson.toJson(object);
        saveToPreference(fileName, key, value);
    }

    /**
     * Removes every key in the named file, but the cached fields in this class are left untouched.
     */
    private void clearStorageData(String name) {
        SharedPreferences sharedPreferences = DatingAppApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    public void clearLovedDataFile() {
        clearStorageData(c_LovedDataFile);
    }


    public Member getProfile() {
        // When nothing is stored, profile stays null and the file is read again on every call
        // until a profile is set.
        if (profile == null) {
            profile = getObject(c_SimpleDataFile, "Profile", new TypeToken<Member>() {
            });
        }
        return profile;
    }

    public void setProfile(Member profile) {
        // Null profiles and profiles with Id 0 are ignored, so both the cached and the stored
        // profile keep their previous value.
        if (profile == null || profile.Id == 0)
            return;
        this.profile = profile;
        saveObject(c_SimpleDataFile, "Profile", profile);
    }


    public List<AreaInfo> getArea() {
        if (area == null) {
            area = getObject(c_SimpleDataFile, "AreaInfo", new TypeToken<List<AreaInfo>>() {
            });
        }
        return area;
    }
    public void setExitLogin(boolean exitLogin) {
        saveObject(c_SimpleDataFile, "exitLogin", exitLogin);
    }
    public boolean getExitLogin() {
        // A missing or unreadable value is reported as false.
        Boolean isExitLogin = getObject(c_SimpleDataFile, "exitLogin", new TypeToken<Boolean>() {});
        return isExitLogin == null ? false : isExitLogin;
    }
    public void setArea(List<AreaInfo> area) {
        // The cache is replaced before saving, so a null list both clears the cache and is written
        // as JSON.
        this.area = area;
        saveObject(c_SimpleDataFile, "AreaInfo", this.area);
    }


    public Inventory getSkuDetailInventory() {
        // A missing entry leaves the field null, so the file is read again on the next call.
        if (skuDetailInventory == null) {
            skuDetailInventory = getObject(c_IntevtoryFile, "Inventory", new TypeToken<Inventory>() {
            });
        }
        return skuDetailInventory;
    }

    public void setSkuDetailInventory(Inventory skuDetailInventory) {
        this.skuDetailInventory = skuDetailInventory;
        saveObject(c_IntevtoryFile, "Inventory", skuDetailInventory);
    }
    public Inventory getCoinsSkuDetailInventory() {
        // Reads the field shared with getSkuDetailInventory. The CoinsInventory key is consulted
        // only while that field is still null.
        if (skuDetailInventory == null) {
            skuDetailInventory = getObject(c_IntevtoryFile, "CoinsInventory", new TypeToken<Inventory>() {
            });
        }
        return skuDetailInventory;
    }

    public void setCoinsSkuDetailInventory(Inventory skuDetailInventory) {
        // Overwrites the field also returned by getSkuDetailInventory, while saving under the
        // separate CoinsInventory key.
        this.skuDetailInventory = skuDetailInventory;
        saveObject(c_IntevtoryFile, "CoinsInventory", skuDetailInventory);
    }

    public String getPassword() {
        // Stored as a JSON string in the simple data file alongside the profile and user id.
        if (password == null) {
            password = getObject(c_SimpleDataFile, "Password", new TypeToken<String>() {
            });
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        saveObject(c_SimpleDataFile, "Password", password);
    }

    public Long getUserId() {
        // Stays null until a user id has been saved; callers must handle null before unboxing.
        if (userId == null) {
            userId = getObject(c_SimpleDataFile, "UserId", new TypeToken<Long>() {
            });
        }
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
        saveObject(c_SimpleDataFile, "UserId", userId);
    }

    public Set<Long> getLovedBodyShows() {
        // On first use, a missing key gets an empty synchronized set that is saved at once, so the
        // key exists from then on. A loaded HashSet is wrapped instead. Later calls return this
        // same object, so edits made directly on it change the cache but reach the file only on
        // the next add or remove.
        if (lovedBodyShows == null) {
            Set<Long> temp = getObject(c_LovedDataFile, "LovedBodyShows", new TypeToken<HashSet<Long>>() {
            });
            if (temp == null) {
                lovedBodyShows = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "LovedBodyShows", lovedBodyShows);
            } else {
                lovedBodyShows = Collections.synchronizedSet(temp);
            }
        }
        return lovedBodyShows;
    }

    public boolean isBodyShowLoved(long bodyShowId) {
        return getLovedBodyShows().contains(bodyShowId);
    }

    public void addLovedBodyShow(long boyShowId) {
        // Adding an id that is already present still rewrites the whole stored set.
        getLovedBodyShows().add(boyShowId);
            saveObject(c_LovedDataFile, "LovedBodyShows", getLovedBodyShows());
    }

    public void removeLoveBodyShow(long bodyShowId) {
        Set<Long> bodyShows = getLovedBodyShows();
        // The file is written only when the id was present, so removing an unknown id costs no
        // write.
        if (bodyShows.contains(bodyShowId)) {
            bodyShows.remove(bodyShowId);
            saveObject(c_LovedDataFile, "LovedBodyShows", bodyShows);

        }
    }
    //缓存HeartMove心动用户
    public Set<Long> getHeartMoveUsers() {
        // Uses the same lazy load, then create-and-save-if-missing pattern as getLovedBodyShows,
        // under the HeartMoveUsers key.
        if (heartMoveUserSet == null) {
            Set<Long> temp = getObject(c_LovedDataFile, "HeartMoveUsers", new TypeToken<HashSet<Long>>() {
            });
            if (temp == null) {
                heartMoveUserSet = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "HeartMoveUsers", heartMoveUserSet);
            } else {
                heartMoveUserSet = Collections.synchronizedSet(temp);
            }
        }
        return heartMoveUserSet;
    }
    //将心动的用户Id添加到集合中去
    public void addHeartMoveUser(long userId) {
        getHeartMoveUsers().add(userId);
        saveObject(c_LovedDataFile, "HeartMoveUsers", getHeartMoveUsers());
    }

    //判断某用户是否在
    public boolean isHeartMoveUser(long userId) {
        return getHeartMoveUsers().contains(userId);
    }

    /**
     * Loads the set from the file first if it is not cached yet.
     */
    public int getHeartMoveUsersCount() {
        return getHeartMoveUsers().size();
    }

    public void deleteHeartMoveUser(long userId) {
        Set<Long> heartMoveUser = getHeartMoveUsers();
        if (heartMoveUser.contains(userId)) {
            heartMoveUser.remove(userId);
            saveObject(c_LovedDataFile, "HeartMoveUsers", heartMoveUser);

        }
    }

    /**
     * Does the same work as removeLoveBodyShow on the same key.
     */
    public void deleteLovedBodyShow(long boyShowId) {
        Set<Long> lovedBodyShowSet = getLovedBodyShows();
        if (lovedBodyShowSet.contains(boyShowId)) {
            lovedBodyShowSet.remove(boyShowId);
            saveObject(c_LovedDataFile, "LovedBodyShows", lovedBodyShowSet);

        }
    }

    public void removeBlacklistUser(long userId) {
        // The local set is the cached blacklist field itself, so the removal changes the cache
        // before it is saved.
        Set<Long> blacklist = getBlacklist();
        if (blacklist.contains(userId)) {
            blacklist.remove(userId);
            saveObject(c_LovedDataFile, "blackList", blacklist);
        }
    }

    public Set<Long> getBlacklist() {
        // The stored key is spelled blackList; the add and remove methods must use the same
        // spelling or they will write to a different entry.
        if (blacklist == null) {
            Set<Long> temp = getObject(c_LovedDataFile, "blackList", new TypeToken<HashSet<Long>>() {
            });
            if (temp == null) {
                blacklist = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "blackList", blacklist);
            } else {
                blacklist = Collections.synchronizedSet(temp);
            }
        }
        return blacklist;
    }

    public void addToBlacklist(long userId) {
        getBlacklist().add(userId);
            saveObject(c_LovedDataFile, "blackList", getBlacklist());
    }

    public boolean isBlacklist(long userId) {
        return getBlacklist().contains(userId);
    }

    //缓存邀请过聊天约会的用户
    private Set<Long> getInvitedUsers() {
        return sayHiUsers;
    }

    public boolean hasInvitedUser(long userId) {
        return getInvitedUsers().contains(userId);
    }

    public void addInviteUser(long userId) {
        getInvitedUsers().add(userId);
    }
    public void setProductId(String productId) {
        // Saved in the inventory file and not cached, so each get reads the preference again and
        // yields null when nothing has been stored.
        saveObject(c_IntevtoryFile, "productId", productId);
    }

    public String getProductId() {
        return getObject(c_IntevtoryFile, "productId", new TypeToken<String>() {});
    }

    public void setOrderNo(String orderNo) {
        saveObject(c_IntevtoryFile, "WXOrderNO", orderNo);
    }

    public String getOrderNo() {
        return getObject(c_IntevtoryFile, "WXOrderNO", new TypeToken<String>() {});
    }


    //缓存购买VIP失败的时间
    public void setLastBuyVipFailTime(long time) {
        saveObject(c_IntevtoryFile, "LastBuyVipFailTime", time);
    }

    public long getLastBuyVipFailTime() {
        Long time = getObject(c_IntevtoryFile, "LastBuyVipFailTime", new TypeToken<Long>() {});
        // Returns 1000 when no time has been saved or the value cannot be parsed.
        return time == null ? 1000 : time;
    }

    //缓存当关闭首页顶部栏的时间
    public void setLastTimeOfCloseTopBar(long time) {
        saveObject(c_SimpleDataFile, "LastTimeForCloseTopBar", time);
    }

    public long getLastTimeOfCloseTopBar() {
        Long time = getObject(c_SimpleDataFile, "LastTimeForCloseTopBar", new TypeToken<Long>() {});
        // Returns 1000 when nothing has been saved, the same default used for the VIP failure
        // time.
        return time == null ? 1000 : time;
    }

    //保存重启时是否显示购买VIP失败的顶部提示
    public void setToShowBuyVipFailTopTipWhenRestart(boolean show) {
        saveObject(c_IntevtoryFile, "BuyVipFailTopTip", show);
    }
    public boolean getToShowBuyVipFailTopTipWhenRestart() {
        Boolean show = getObject(c_IntevtoryFile, "BuyVipFailTopTip", new TypeToken<Boolean>() {});
        return show == null ? false : show;
    }

    public void setChooseLoverCondition(HashMap<String,String> keyValuePairs) {
        // The whole map replaces any previously saved conditions; the getter returns null when
        // none are stored.
        saveObject(c_SimpleDataFile, "ChooseLoverCondition", keyValuePairs);
    }
    public HashMap<String,String> getChooseLoverCondition() {
        return getObject(c_SimpleDataFile, "ChooseLoverCondition", new TypeToken<HashMap<String,String>>() {});

    }
    public int getHeartBodyShowCount() {
        return getLovedBodyShows().size();
    }
    public void setHeartBodyShowCount() {
        // Writes one more than the current loved body show set size without changing the set. For
        // example, 3 stored ids write 4 under HeartBodyShowCount.
        saveObject(c_LovedDataFile, "HeartBodyShowCount", getHeartBodyShowCount() + 1);
    }

    //缓存新消息提醒的实体类
    public void setReplyMsgAlertInfo(ReplyMsgAlertInfo replyMsgAlertInfo) {
        saveObject(c_SimpleDataFile, "ReplyMsgAlertInfo", replyMsgAlertInfo);
    }

    public ReplyMsgAlertInfo getReplyMsgAlertInfo() {
        ReplyMsgAlertInfo replyMsgAlertInfo = getObject(c_SimpleDataFile, "ReplyMsgAlertInfo", new TypeToken<ReplyMsgAlertInfo>() {});
        // A default with Alert false and zero free messages is built when nothing is stored. It is
        // returned but not saved.
        if (replyMsgAlertInfo == null) {
            replyMsgAlertInfo = new ReplyMsgAlertInfo();
            replyMsgAlertInfo.Alert = false;
            replyMsgAlertInfo.FreeMessageCount = 0;
        }
        return replyMsgAlertInfo;
    }
    //缓存标志，用于标志用户是否已经修改过资料
    public void setIsModifyProfile(boolean isModify) {
        saveObject(c_SimpleDataFile, "IsModifyProfile", isModify);
    }
    public boolean getIsModifyProfile() {
        Boolean isModifyProfile = getObject(c_SimpleDataFile, "IsModifyProfile", new TypeToken<Boolean>() {});
        return  isModifyProfile == null ? false : isModifyProfile;
    }

    //缓存向其他用户发起聊天的Id
    private Set<Long> getSayHiUsers() {
        return sayHiUsers;
    }
    public boolean hasSayHiToUser(long userId) {
        return getSayHiUsers().contains(userId);
    }
    public void addSayHiUser(long userId) {
        getSayHiUsers().add(userId);
    }

    //缓存CEConfig中的数据
    public CEConfig.CEConfigSaveableData getCEConfigData(long userId) {
        // Each user gets a separate key in the config file; for example, user 42 reads and writes
        // Config_42.
        String keyName = "Config_" + userId;
        return getObject(c_CEConfigFile, keyName, new TypeToken<CEConfig.CEConfigSaveableData>() {});
    }

    public void saveCEConfigData(CEConfig.CEConfigSaveableData data,long userId) {
        String keyName = "Config_" + userId;
        saveObject(c_CEConfigFile, keyName, data);
    }

    //保存相遇中摇动的机会
    public void setMeetShakeOpportunity(int count) {
        saveObject(c_SimpleDataFile, "MeetShakeOpportunity", count);
    }
    public int getMeetShakeOpportunity() {
        // A missing count is returned as 0.
        Integer count = getObject(c_SimpleDataFile, "MeetShakeOpportunity", new TypeToken<Integer>() {});
        return count == null ? 0 : count;
    }

    //保存首次或最后使用的时间
    public void setFirstOrLastUseTime(long time) {
        saveObject(c_SimpleDataFile, "Countdown", time);
    }
    public long getFirstOrLastUseTime() {
        Long countdown = getObject(c_SimpleDataFile, "Countdown", new TypeToken<Long>() {});
        return countdown == null ? 0 : countdown;
    }

    //缓存表情配置
    public void setEmojiConfig(EmojiConfig emojiConfig) {
        saveObject(c_AppConfigFile, "EmojiConfig", emojiConfig);
    }
    public EmojiConfig getEmojiConfig() {
        EmojiConfig config = getObject(c_AppConfigFile, "EmojiConfig", new TypeToken<EmojiConfig>() {});
        // The default holds an empty emoji list so callers can iterate it without a null check. It
        // is not written back.
        if (config == null) {
            config = new EmojiConfig();
            config.Emojis = new ArrayList<>();
        }
        return config;
    }

    //缓存全局应用配置
    public void setAppConfig(AppConfig appConfig) {
        saveObject(c_AppConfigFile, "AppConfig", appConfig);
    }
    public AppConfig getAppConfig() {
        AppConfig config = getObject(c_AppConfigFile, "AppConfig", new TypeToken<AppConfig>() {});
        // The default config gets an empty emoji list and shows all messages. It is returned
        // without being saved, so later reads rebuild it until setAppConfig is called.
        if (config == null) {
            config = new AppConfig();
            config.EmojiConfig = new EmojiConfig();
            config.EmojiConfig.Emojis = new ArrayList<>();
            //返回true显示全部消息，返回false隐藏不合法的消息
            config.ShowAllMessage = true;
        }
        return config;
    }

    public void setChatIntercept(boolean chatIntercept) {
        saveObject(c_SimpleDataFile, "DChatIntercept", chatIntercept);
    }

    public boolean getChatIntercept() {
        Boolean chatIntercept = getObject(c_SimpleDataFile, "DChatIntercept", new TypeToken<Boolean>() {});
        return chatIntercept == null ? false : chatIntercept;
    }

    //缓存已经邀请推送过录音的用户
    public Set<Long> getInvitedRecordingUser() {
        if (invitedRecordingUser == null) {
            // Same lazy load pattern as the other persisted id sets, under the
            // InvitedRecordingUser key.
            Set<Long> temp = getObject(c_LovedDataFile, "InvitedRecordingUser", new TypeToken<HashSet<Long>>() {
            });
            if (temp == null) {
                invitedRecordingUser = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "InvitedRecordingUser", invitedRecordingUser);
            } else {
                invitedRecordingUser = Collections.synchronizedSet(temp);
            }
        }
        return invitedRecordingUser;
    }

    public void addInvitedRecordingUser(long userId) {
        // Reassigning the field from the getter only guarantees it is loaded; it ends up pointing
        // at the same set object.
        invitedRecordingUser = getInvitedRecordingUser();
        invitedRecordingUser.add(userId);
        saveObject(c_LovedDataFile, "InvitedRecordingUser", invitedRecordingUser);
    }

    public boolean hasInvitedRecording(long userId) {
        return getInvitedRecordingUser().contains(userId);
    }

    //缓存已经邀请过私密照的用户
    public Set<Long> getInvitedPrivatePhotoUser() {
        if (invitedPrivatePhotoUser == null) {
            Set<Long> temp = getObject(c_LovedDataFile, "InvitedPrivatePhotoUser", new TypeToken<HashSet<Long>>() {
            });
            if (temp == null) {
                invitedPrivatePhotoUser = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "InvitedPrivatePhotoUser", invitedPrivatePhotoUser);
            } else {
                invitedPrivatePhotoUser = Collections.synchronizedSet(temp);
            }
        }
        return invitedPrivatePhotoUser;
    }

    public void addInvitedPrivatePhotoUser(long userId) {
        invitedPrivatePhotoUser = getInvitedPrivatePhotoUser();
        invitedPrivatePhotoUser.add(userId);
        saveObject(c_LovedDataFile, "InvitedPrivatePhotoUser", invitedPrivatePhotoUser);
    }

    public boolean hasInvitedPrivatePhoto(long userId) {
        return getInvitedPrivatePhotoUser().contains(userId);
    }

    //缓存已经邀请过设置秀场的用户
    public Set<Long> getInvitedBodyShowUser() {
        if (invitedBodyShowUser == null) {
            // Follows the invited-recording pattern with its own key, InvitedBodyShowUser.
            Set<Long> temp = getObject(c_LovedDataFile, "InvitedBodyShowUser", new TypeToken<HashSet<Long>>() {
            });
            if (temp == null) {
                invitedBodyShowUser = Collections.synchronizedSet(new HashSet<Long>());
                saveObject(c_LovedDataFile, "InvitedBodyShowUser", invitedBodyShowUser);
            } else {
                invitedBodyShowUser = Collections.synchronizedSet(temp);
            }
        }
        return invitedBodyShowUser;
    }

    public void addInvitedBodyShowUser(long userId) {
        invitedBodyShowUser = getInvitedBodyShowUser();
        invitedBodyShowUser.add(userId);
        saveObject(c_LovedDataFile, "InvitedBodyShowUser", invitedBodyShowUser);
    }

    public boolean hasInvitedBodyShow(long userId) {
        return getInvitedBodyShowUser().contains(userId);
    }

    //缓存搜索条件
    public void setSearchChoice(HashMap<String, KeyValuePair<String, String>> searchChoices) {
        // Each value pairs a key with a label. The map is stored whole, and getSearchChoice
        // returns null when nothing has been saved.
        saveObject(c_SimpleDataFile,"searchChoice",searchChoices);
    }
    public HashMap<String, KeyValuePair<String, String>> getSearchChoice() {
        return getObject(c_SimpleDataFile, "searchChoice", new TypeToken<HashMap<String, KeyValuePair<String, String>>>() {});
    }

}
