/*
 * Reads and writes per-user settings in user.prop through AGMPropBase: language, device address,
 * init mask, log switches and role fields. The two setters write the file at once through
 * setValue, and the log checks turn a stored flag into a boolean.
 */
package com.norlavex.manager.bean;

import com.norlavex.support.utils.FormatUtil;

public class AGMPropUser extends AGMPropBase {

    public static AGMPropUser create() {
        AGMPropUser prop = new AGMPropUser();
        prop.loadPropByName("user.prop");
        return prop;
    }

    public String getLanguageIndexStr() {
        return getValue("language");
    }

    public String getLanguageStr() {
        String indexString = getLanguageIndexStr();
        int languageIndex = 0;

        if (FormatUtil.isStringBlank(indexString))
            indexString = "";
        else {
            // Unlike AGMPropGame, a value that is not a number is returned as it stands instead of
            // throwing: "abc" stays "abc", while "3" becomes zh_TW.
            try {
                languageIndex = Integer.parseInt(indexString);
                indexString = getLanguageStrByIndex(languageIndex);
            } catch (Exception e) {

            }
        }
        return indexString;
    }

    public String getMacAddress() {
        return getValue("macaddr");
    }

    /**
     * A blank address is ignored by setValue, which leaves the stored one unchanged.
     */
    public void setMacAddress(String macAddr) {
        setValue("macaddr", macAddr);
    }

    public String getInitMask() {
        return getValue("initmask");
    }

    public void setInitMask(String mask) {
        setValue("initmask", mask);
    }

    public String getLogSignStr() {
        return getValue("LogPrint");
    }
    /**
     * Only the exact string "1" means on; a blank value, "0", "true" or anything else gives false.
     */
    public boolean isLogPrintOpen() {
        String logSignStr = getLogSignStr();
        if (FormatUtil.isStringBlank(logSignStr))
            return false;
        else if(logSignStr.equals("1"))
            return true;
        else
            return false;
    }


    public String getLogRecordStr() {
        return getValue("LogRecord");
    }
    public boolean isLogRecordOpen() {
        String logRecordStr = getLogRecordStr();
        if (FormatUtil.isStringBlank(logRecordStr))
            return false;
        else if(logRecordStr.equals("1"))
            return true;
        else
            return false;
    }

    public String getEglsAccountStr()
    {
        return getValue("account4egls");
    }
    //角色的id
    public String getRoleIdStr(){
        return getValue("roleId");
    }
    //角色的服务器id
    public String getSubGameStr()
    {
        return getValue("serverID");
    }

}
