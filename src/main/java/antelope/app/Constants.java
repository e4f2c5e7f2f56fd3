/*
 * Defines logout reasons, each pairing a text description with a numeric code.
 */
package antelope.app;

public interface Constants {

    public static enum LogoutReason {
        /**
         * Codes do not follow declaration order: user is 0, expired 1, and so on up to secKicked
         * 8, so compare by getReasonCode rather than ordinal().
         */
        expired("expired", 1), forceLogout("forceLogout", 6), gray("gray", 2), kicked("kicked", 3), secKicked("secKicked",8), suspend("suspend", 5),switchAccount("switchAccount",7),tips("tips", 4),user("user", 0);

        private String reasonDesc = "";
        private int reasonCode = 0;

        private LogoutReason(String reasonDesc, int reasonCode) {
            this.reasonDesc = reasonDesc;
            this.reasonCode = reasonCode;
        }

        public int getReasonCode() {
            return this.reasonCode;
        }

        public String getReasonDesc() {
            return this.reasonDesc;
        }
    }
}
