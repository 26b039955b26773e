/*
 * Turns one engine command string into an AGMCommand: create splits it, the constructor reads the
 * id from field 0, and each typed getter wraps fixed field positions in a small immutable object.
 * The getters build a new object on every call. They never look at the id, so callers must pick
 * the getter that matches getCommandId. Numeric fields go through toInt and flags through toFlag,
 * so bad text becomes 0 or false instead of an exception; other fields are passed on untrimmed.
 */
package com.norlavex.manager.bean;

/**
 * Parses the commands the engine sends as one string: fields joined with "@", field 0 the numeric
 * command id, for example "1001@Channel_login_callback". Empty fields are kept, so "300@@0@12"
 * has four fields.
 */
public class AGMCommander {

    public static AGMCommand create(String content) {
        // The limit -1 keeps trailing empty fields: "1@abc@" gives three fields, where split
        // without a limit would give two. The result always has at least one element, so field 0
        // can be read; a null content throws NullPointerException.
        return new AGMCommand(content.split("@", -1));
    }

    /**
     * Reads a number field; text that is not a number gives 0.
     */
    private static int toInt(String value) {
        try {
            // Trimming lets " 12 " read as 12, while decimals such as "12.5", values past the int
            // range and empty fields all give 0. Split never yields null fields, so trim always
            // has a string.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A flag field is on for "1" or "true" (any letter case).
     */
    private static boolean toFlag(String value) {
        // "TRUE" is on and " 1 " is on after trimming; "0", "2", "yes" and "" are off.
        return "1".equals(value.trim()) || Boolean.parseBoolean(value.trim());
    }

    /**
     * One command. Each typed getter reads fixed field positions and returns null when the command
     * has too few fields for it.
     */
    public static class AGMCommand {
        private final String[] commandArray;
        private final int commandId;

        private AGMCommand(String[] commandArray) {
            this.commandArray = commandArray;
            // An id that is not a number gives -1, which matches no command.
            int id = -1;
            try {
                // " 1001 " parses as 1001; an empty input gives field 0 as "" and so id -1.
                id = Integer.parseInt(commandArray[0].trim());
            } catch (NumberFormatException e) {
            }
            this.commandId = id;
        }

        public int getCommandId() {
            return commandId;
        }

        /**
         * All fields, the id at index 0 included.
         */
        public String[] getCommandArray() {
            // This is the array itself, not a copy: changing its elements changes what typed
            // getters called later will read.
            return commandArray;
        }

        public int getCommandSize() {
            // Counts the id too, so "300@@0@12" gives 4; a typed getter needs a size above its
            // highest field index.
            return commandArray.length;
        }

        // 1 = callback script
        public LoginCmd getLoginCmd() {
            // A LoginCmd is built even when field 1 is empty: "1@" gives a LoginCmd whose script
            // name is "".
            return commandArray.length > 1 ? new LoginCmd(commandArray) : null;
        }

        public LogoutCmd getLogoutCmd() {
            // Getters for commands without fields return an object for any size, even for a
            // command holding only its id.
            return new LogoutCmd();
        }

        public UserCenterCmd getUserCenterCmd() {
            return new UserCenterCmd();
        }

        public SwitchAccountCmd getSwitchAccountCmd() {
            return new SwitchAccountCmd();
        }

        // 1 = show flag
        public SetFloatViewCmd getSetFloatViewCmd() {
            return commandArray.length > 1 ? new SetFloatViewCmd(commandArray) : null;
        }

        // 1 cost, 2 productId, 3 productName, 4 orderInfo, 5 serverId, 6 roleId, 7 roleLevel, 8 vipLevel
        public PurchaseCmd getPurchaseCmd() {
            // Needs nine fields, the id plus indexes 1 to 8. With eight fields the result is null,
            // and fields past index 8 are ignored.
            return commandArray.length > 8 ? new PurchaseCmd(commandArray) : null;
        }

        public CustomerServiceCmd getCustomerServiceCmd() {
            return new CustomerServiceCmd();
        }

        public UserInfoSubmitCmd getUserInfoSubmitCmd() {
            return new UserInfoSubmitCmd();
        }

        // 1 = end-point flag
        public BeginnerMissionStatusCmd getBeginnerMissionStatusCmd() {
            return commandArray.length > 1 ? new BeginnerMissionStatusCmd(commandArray) : null;
        }

        // 1 callback script, 2 title, 3 text, 4 image, 5 url
        public SDKShareCmd getSDKShareCmd() {
            // Needs six fields, the id plus indexes 1 to 5; empty fields are accepted as empty
            // strings.
            return commandArray.length > 5 ? new SDKShareCmd(commandArray) : null;
        }

        public ShareCmd getShareCmd() {
            return new ShareCmd();
        }

        // 1 mode, 2 dialog title, 3 title, 4 text, 5 image path
        public SystemShareCmd getSystemShareCmd() {
            return commandArray.length > 5 ? new SystemShareCmd(commandArray) : null;
        }
    }

    public static class LoginCmd {
        private final String loginCallbackScriptName;

        private LoginCmd(String[] fields) {
            // Kept as sent, spaces included.
            loginCallbackScriptName = fields[1];
        }

        public String getLoginCallbackScriptName() {
            return loginCallbackScriptName;
        }
    }

    public static class LogoutCmd {
    }

    public static class UserCenterCmd {
    }

    public static class SwitchAccountCmd {
    }

    public static class SetFloatViewCmd {
        private final boolean isShow;

        private SetFloatViewCmd(String[] fields) {
            // Fields such as "0" or "" read as hidden.
            isShow = toFlag(fields[1]);
        }

        public boolean isShow() {
            return isShow;
        }
    }

    public static class PurchaseCmd {
        private final String purchaseCost;
        private final String productId;
        private final String productName;
        private final String orderInfo;
        private final String serverId;
        private final String roleId;
        private final int roleLevel;
        private final int vipLevel;

        private PurchaseCmd(String[] fields) {
            purchaseCost = fields[1];
            productId = fields[2];
            productName = fields[3];
            orderInfo = fields[4];
            serverId = fields[5];
            roleId = fields[6];
            roleLevel = toInt(fields[7]);
            vipLevel = toInt(fields[8]);
        }

        public String getPurchaseCost() {
            return purchaseCost;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getOrderInfo() {
            return orderInfo;
        }

        public String getServerId() {
            return serverId;
        }

        public String getRoleId() {
            return roleId;
        }

        public int getRoleLevel() {
            return roleLevel;
        }

        public int getVipLevel() {
            return vipLevel;
        }
    }

    public static class CustomerServiceCmd {
    }

    public static class UserInfoSubmitCmd {
    }

    public static class BeginnerMissionStatusCmd {
        private final boolean isEndPoint;

        private BeginnerMissionStatusCmd(String[] fields) {
            // Only "1" or "true" in any case marks the end point; anything else reads as false.
            isEndPoint = toFlag(fields[1]);
        }

        public boolean isEndPoint() {
            return isEndPoint;
        }
    }

    public static class SDKShareCmd {
        private final String shareCallbackScriptName;
        private final String shareContentTitle;
        private final String shareContentText;
        private final String shareContentImage;
        private final String shareContentUrl;

        private SDKShareCmd(String[] fields) {
            // Fields are stored untrimmed and in order; an empty url field stays "".
            shareCallbackScriptName = fields[1];
            shareContentTitle = fields[2];
            shareContentText = fields[3];
            shareContentImage = fields[4];
            shareContentUrl = fields[5];
        }

        public String getShareCallbackScriptName() {
            return shareCallbackScriptName;
        }

        public String getShareContentTitle() {
            return shareContentTitle;
        }

        public String getShareContentText() {
            return shareContentText;
        }

        public String getShareContentImage() {
            return shareContentImage;
        }

        public String getShareContentUrl() {
            return shareContentUrl;
        }
    }

    public static class ShareCmd {
    }

    public static class SystemShareCmd {
        private final int shareContentMode;
        private final String systemDialogTitle;
        private final String shareContentTitle;
        private final String shareContentText;
        private final String shareContentImage;

        private SystemShareCmd(String[] fields) {
            // A mode that is not a number reads as 0.
            shareContentMode = toInt(fields[1]);
            systemDialogTitle = fields[2];
            shareContentTitle = fields[3];
            shareContentText = fields[4];
            shareContentImage = fields[5];
        }

        public int getShareContentMode() {
            return shareContentMode;
        }

        public String getSystemDialogTitle() {
            return systemDialogTitle;
        }

        public String getShareContentTitle() {
            return shareContentTitle;
        }

        public String getShareContentText() {
            return shareContentText;
        }

        public String getShareContentImage() {
            return shareContentImage;
        }
    }
}
