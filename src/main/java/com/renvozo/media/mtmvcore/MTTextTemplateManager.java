/*
 * Declares native operations on a text template manager for adding, updating, fetching, counting
 * and removing texts and for setting the template type. Each operation takes the manager's native
 * context as an explicit first argument instead of reading a field. finalize throws while
 * mReleased is false, so every instance must be marked released before it is collected.
 */
package com.renvozo.media.mtmvcore;

public class MTTextTemplateManager {

    protected boolean mReleased;

    private native void native_finalize(
            long promotion_nativeContext);

    private native void native_cleanup(
            long promotion_nativeContext);

    private native void setTextTemplateType(long promotion_nativeContext, int text_template_type,long text_group_numvitegeContext);

    private native void addText(long promotion_nativeContext,long text_group_numvitegeContext);

    private native void updateText(long promotion_nativeContext,long text_group_numvitegeContext);

    private native long getText(long promotion_nativeContext,int index);

    private native int getTextsNum(long promotion_nativeContext);

    private native boolean removeText(long promotion_nativeContext,int index);

    private native void removeAllTexts(long promotion_nativeContext);

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            throw new RuntimeException(
                    "MTTextTemplateManager native res leak, please call func `release` ");
        }
        super.finalize();
    }
}
