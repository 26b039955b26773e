/*
 * Reads game-wide settings from game.prop through AGMPropBase; each getter returns one key's
 * value, or an empty string when the key is absent.
 */
package com.norlavex.manager.bean;

import com.norlavex.support.utils.FormatUtil;

public class AGMPropGame extends AGMPropBase {

    /**
     * Each call builds a new instance and rereads the file, so changes on disk show up only in
     * objects created later.
     */
    public static AGMPropGame create() {
        AGMPropGame prop = new AGMPropGame();
        prop.loadPropByName("game.prop");
        return prop;
    }

    public String getPkgVersion() {
        return getValue("pkgVersion");
    }

    public String getPassportUrlStr() {
        return getValue("passporturl");
    }

    public String getNotifyUrlStr() {
        return getValue("notifyurl");
    }

    public String getGameSignStr() {
        return getValue("game");
    }

    public String getChannelStr() {
        return getValue("chanId");
    }

    public String getLanguageIndexStr() {
        return getValue("language");
    }

    public String getLanguageStr() {
        String s;
        String indexString = getLanguageIndexStr();
        if (FormatUtil.isStringBlank(indexString))
            s = "";
        else {
            // The language value must be blank or an integer, because parseInt throws otherwise;
            // for example "4" goes to getLanguageStrByIndex and returns ko_KR.
            int languageIndex = Integer.parseInt(indexString);
            s = getLanguageStrByIndex(languageIndex);
        }
        return s;
    }

    public String getCurrVersionStr() {
        return getValue("curVersion");
    }


    public String getLogSignStr() {
        return getValue("LogPrint");
    }
    public String getCodeVerStr() {
        return getValue("codeVer");
    }
    public String getCodeUSVerStr() {
        return getValue("codeUSVer");
    }
    public String getLogRecordStr() {
        return getValue("LogRecord");
    }
}
