/*
 * Holds a chat partner's profile as ContactDao reads and writes it: plain fields keyed by the user
 * id, plus two nested holders with one int each. ContactDao flattens the holders into the
 * OPEN_CHILD_ACCOUNT and V_TYPE columns, writing 0 when a holder is null. When it reads a row it
 * builds both holders.
 */
package com.valsaro.im.xmppsdk.bean;

/**
 * The profile of a chat partner, stored by {@link com.valsaro.im.xmppsdk.db.ConversationDao}.
 */
public class ChatContact {

    /** Extra account details. */
    public static class Verbose {
        private int mOpenChildAccount;

        public int getmOpenChildAccount() {
            return mOpenChildAccount;
        }

        public void setmOpenChildAccount(int mOpenChildAccount) {
            this.mOpenChildAccount = mOpenChildAccount;
        }
    }

    /** Verification of the account; a type above 0 shows the verified icon. */
    public static class Verification {
        private int vType;

        public int getvType() {
            return vType;
        }

        public void setvType(int vType) {
            this.vType = vType;
        }
    }

    /**
     * The primary key of the contact row; ContactDao treats an entity with a null id as having no
     * key.
     */
    private String mUid;
    private String mNick;
    private String mAvatar;
    private boolean isOfficial;
    private int sType;
    private String signature;
    /**
     * May be null on an entity built in code; a contact loaded by ContactDao has both holders set.
     */
    private Verbose mVerbose;
    private Verification mVerification;

    public String getmUid() { return mUid; }
    public void setmUid(String mUid) { this.mUid = mUid; }
    public String getmNick() { return mNick; }
    public void setmNick(String mNick) { this.mNick = mNick; }
    public String getmAvatar() { return mAvatar; }
    public void setmAvatar(String mAvatar) { this.mAvatar = mAvatar; }
    public boolean isOfficial() { return isOfficial; }
    public void setIsOfficial(boolean isOfficial) { this.isOfficial = isOfficial; }
    public int getsType() { return sType; }
    public void setsType(int sType) { this.sType = sType; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public Verbose getmVerbose() { return mVerbose; }
    public void setmVerbose(Verbose mVerbose) { this.mVerbose = mVerbose; }
    public Verification getmVerification() { return mVerification; }
    public void setmVerification(Verification mVerification) { this.mVerification = mVerification; }
}
