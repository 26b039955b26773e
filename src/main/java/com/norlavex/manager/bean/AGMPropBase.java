/*
 * Holds one key-value property file in memory, saves changes back to it, and maps language codes
 * to numeric indexes through a shared table. A subclass loads a file by name under
 * EglsBase.externalFileDir or by full path. Later getValue and setValue calls use the map and path
 * that load left behind, so a load must come first for setValue to write to the right file.
 */
package com.norlavex.manager.bean;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.File;
import java.util.HashMap;

public class AGMPropBase {
    /**
     * Index 0 and index 1 both hold zh_CN, and lookups by string stop at the first match.
     */
    private static String[] mLanguageArr = {"zh_CN", "zh_CN", "en_US", "zh_TW", "ko_KR", "ja_JP",
            "en_GB", "en_CA", "fr_FR", "de_DE", "it_IT", "fr_CA"};

    protected HashMap<String, String> mCurrProp = new HashMap<String, String>();
    protected String mFilePathString = null;

    public void loadPropByName(String fileName) {
        if (fileName == null || fileName.equals(""))
            return;
        mFilePathString = EglsBase.externalFileDir + File.separator + fileName;
        byte[] data = FileUtil.readByteFromFile(mFilePathString);
        if (data != null)
            FileUtil.loadPropData(data, mCurrProp);
    }

    public void loadPropByPath(String filePath) {
        if (filePath == null || filePath.equals(""))
            return;
        mFilePathString = filePath;
        byte[] data = FileUtil.readByteFromFile(mFilePathString);
        if (data != null)
            FileUtil.loadPropData(data, mCurrProp);
    }

    /**
     * Never returns null: a missing key yields an empty string. The key itself must not be null,
     * since equals is called on it.
     */
    public String getValue(String key) {
        String valueStr = "";
        if (mCurrProp != null && !key.equals(""))
            valueStr = mCurrProp.get(key);
        if (valueStr == null) {
            valueStr = "";
        }
        return valueStr;
    }

    /**
     * Blank keys or values are ignored; otherwise the whole map is saved to the last loaded path
     * after each change.
     */
    public void setValue(String key, String value) {
        if (FormatUtil.isStringBlank(value) || FormatUtil.isStringBlank(key))
            return;
        mCurrProp.put(key, value);
        FileUtil.savePropData(mFilePathString, mCurrProp);
    }

    public int getSize() {
        if (mCurrProp != null) {
            return mCurrProp.size();
        } else
            return 0;
    }

    public HashMap<String, String> getProp() {
        return mCurrProp;
    }

    public static int getLanguageIndexByStr(String languageStr) {
        int i;
        int currLanguageIndex = -1;
        for (i = 0; i < mLanguageArr.length; i++) {
            if (mLanguageArr[i].equals(languageStr)) {
                currLanguageIndex = i;
                break;
            }
        }
        return currLanguageIndex;
    }

    /**
     * Only indexes 1 to 11 map to a code: for example 2 gives en_US, while 0, a negative index or
     * 12 gives an empty string.
     */
    public static String getLanguageStrByIndex(int index) {
        String currLanguageStr = "";
        if (index >= 1 && index <= 11)
            currLanguageStr = mLanguageArr[index];
        return currLanguageStr;
    }
}
