/*
 * Every enum except PayWay pairs its constants with a fixed int that val() returns. Those ints,
 * not ordinals or names, are the values meant to be exchanged, so reordering constants leaves them
 * intact but renumbering one changes the stored meaning. Where valueOf(int) exists it scans
 * values() in order and returns the first constant whose int matches; these int overloads sit
 * beside the built-in valueOf(String).
 */
package com.norrivan.cecommon.data;

/**
 * Int-valued enums shared with the server and the local database; valueOf(int) gives null for an
 * unknown value.
 */
public class CoreEnums {

    public enum Gender {
        Male(1), Female(2);

        /**
         * Stored as a byte; the constructor narrows the int, which is lossless for 1 and 2.
         */
        private final byte value;

        Gender(int value) {
            this.value = (byte) value;
        }

        public byte val() {
            return value;
        }

        public static Gender valueOf(int value) {
            for (Gender g : values()) {
                // The byte widens to int for the comparison, so 1 gives Male, 2 gives Female and 3
                // gives null.
                if (g.value == value) {
                    return g;
                }
            }
            return null;
        }
    }

    public enum VipLevel {
        None(0), MessageVip(1), DiamondVip(2), TopVip(3);

        /**
         * Equals TopVip's value but is a separate literal, so adding a level does not update it.
         */
        public static final int c_MaxValue = 3;
        private final int value;

        VipLevel(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }

        public static boolean isVip(int level) {
            // Compares the raw int, so every level from 1 up counts as VIP, including numbers
            // above 3, while 0 and negatives do not.
            return level >= MessageVip.value;
        }

        public static VipLevel valueOf(int value) {
            for (VipLevel l : values()) {
                if (l.value == value) {
                    return l;
                }
            }
            return null;
        }
    }

    public enum MessageContentType {
        /**
         * These values happen to equal the declaration order, but lookups go through value, not
         * ordinal.
         */
        Txt(0), Photo(1), Private(2), Recording(3), SingleQuestionJson(4), MultiQuestionJson(5), MultiQuestionAnswerJson(6), ReadNotify(7);

        private final int value;

        MessageContentType(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }

        public static MessageContentType valueOf(int value) {
            for (MessageContentType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    public enum MessageBehaviorType {
        Chat(0), Visitor(1), HeartMove(2), Gift(3);

        private final int value;

        MessageBehaviorType(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }

        public static MessageBehaviorType valueOf(int value) {
            for (MessageBehaviorType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    /** Local read state; the database columns default to NotExist (-1) and NotRead (0). */
    public enum DBReaded {
        /**
         * This enum has no int lookup, so only val() crosses to the int form.
         */
        NotExist(-1), NotRead(0), Readed(1);

        private final int value;

        DBReaded(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }
    }

    /** 0 is the plain state of a session, so neither value is 0. */
    public enum SessionStatus {
        NewReply(1), OtherReaded(2);

        private final int value;

        SessionStatus(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }
    }

    public enum CloudObjectType {
        HeadPhoto(1), PrivatePhoto(2), Recording(3);

        private final int value;

        CloudObjectType(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }
    }

    /** The smallest value is shown first. */
    public enum TopMessageBarType {
        /**
         * Of two bars, the one with the smaller value comes first, e.g. PayFail (0) before Chat
         * (1).
         */
        PayFail(0), Chat(1), Visitor(2), Recommend(3);

        private final int value;

        TopMessageBarType(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }

        public static TopMessageBarType valueOf(int value) {
            for (TopMessageBarType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    public enum AppVersion {
        /**
         * Values start at 2, and there is no int lookup here.
         */
        Version_B(2), Version_C(3), Version_D(4), Version_E(5), Version_F(6);

        private final int value;

        AppVersion(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }
    }

    public enum PayWay {
        /**
         * Has no int value, so only its name or ordinal can identify it.
         */
        GooglePay
    }
}
