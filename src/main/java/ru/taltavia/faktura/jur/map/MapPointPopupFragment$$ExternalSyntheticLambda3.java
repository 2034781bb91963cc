/*
 * Runnable that runs one of three tasks chosen by its selector. Selector 0 rebuilds
 * MapPointPopupFragment's point views from its points and descriptions, the same work as the
 * delayed block in setPointDescription. Selector 1 runs an EmojiCompat font-request metadata load.
 * It fetches the font info, builds a Typeface, memory-maps the font file and reads the emoji
 * metadata into a MetadataRepo. It then reports success or failure to the loader's callback under
 * its lock and cleans up. Any other selector shows the PaymentsTabFragment content and its tab
 * layout.
 */
package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.os.TraceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataListReader;
import androidx.emoji2.text.MetadataRepo;

import java.nio.ByteBuffer;
import java.util.Objects;

import ru.taltavia.faktura.jur.ui.fragment.PaymentsTabFragment;

public final class MapPointPopupFragment$$ExternalSyntheticLambda3
        implements Runnable {
    public final int classId;
    public final Object arg0;

    public MapPointPopupFragment$$ExternalSyntheticLambda3(Object obj, int i) {
        this.classId = i;
        this.arg0 = obj;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                MapPointPopupFragment mapPointPopupFragment = (MapPointPopupFragment) this.arg0;
                // Both containers are cleared first because inflatePoint only appends views;
                // without this, every point would be drawn twice.
                mapPointPopupFragment.pointsGroup.removeAllViews();
                mapPointPopupFragment.headersGroup.removeAllViews();
                for (int i = 0; i < mapPointPopupFragment.points.size(); i++) {
                    // descriptions.get(i) gives null for a failed position, and inflatePoint then
                    // shows that position's error text instead of a description.
                    mapPointPopupFragment.inflatePoint(mapPointPopupFragment.points.get(i),
                            mapPointPopupFragment.descriptions.get(i), false);
                }
                return;
            case 1:
                FontRequestEmojiCompatConfig.FontRequestMetadataLoader
                        fontRequestMetadataLoader =
                        (FontRequestEmojiCompatConfig.FontRequestMetadataLoader) this.arg0;
                // If the callback has already been cleared, the load stops here, before any font
                // is fetched.
                synchronized (fontRequestMetadataLoader.mLock) {
                    if (fontRequestMetadataLoader.mCallback == null) {
                        return;
                    }
                }
                try {
                    FontsContractCompat.FontInfo retrieveFontInfo =
                            fontRequestMetadataLoader.retrieveFontInfo();
                    int resultCode = retrieveFontInfo.mResultCode;
                    // Result code 2 enters and leaves the lock with no work, then reaches the
                    // non-zero check below and throws like any other failure.
                    if (resultCode == 2) {
                        synchronized (fontRequestMetadataLoader.mLock) {
                        }
                    }
                    // Any non-zero result code becomes a RuntimeException, which the outer catch
                    // reports through onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException(
                                "fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadataRepo;
                    try {
                        TraceCompat.beginSection(
                                "EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontRequestEmojiCompatConfig.FontProviderHelper fontProviderHelper =
                                fontRequestMetadataLoader.mFontProviderHelper;
                        Context context = fontRequestMetadataLoader.mContext;
                        Objects.requireNonNull(fontProviderHelper);
                        FontsContractCompat.FontInfo[] fontInfoArr = {retrieveFontInfo};
                        // Builds the Typeface from the single fetched FontInfo, with no
                        // cancellation signal and style 0.
                        Typeface typeface = TypefaceCompat.sTypefaceCompatImpl.createFromFontInfo(
                                context, null, fontInfoArr, 0);
                        // Maps the font file's bytes so MetadataListReader can read the emoji
                        // metadata from them; if either the buffer or the typeface is null, the
                        // load is aborted.
                        ByteBuffer mmap =
                                TypefaceCompatUtil.mmap(fontRequestMetadataLoader.mContext, null,
                                        retrieveFontInfo.mUri);
                        if (mmap == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        // The trace sections stay balanced on every path. Normally the inner
                        // section ends at the first endSection after this block and the outer one
                        // after the outer try. If reading throws, the inner catch ends the inner
                        // section and the outer catch ends the outer one.
                        try {
                            TraceCompat.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo =
                                    new MetadataRepo(typeface, MetadataListReader.read(mmap));
                        } catch (Throwable createError) {
                            TraceCompat.endSection();
                            throw createError;
                        }
                        TraceCompat.endSection();
                    } catch (Throwable buildError) {
                        TraceCompat.endSection();
                        throw buildError;
                    }
                    TraceCompat.endSection();
                    // The callback is read again under the lock; if it is null by now, the loaded
                    // repo is dropped.
                    synchronized (fontRequestMetadataLoader.mLock) {
                        EmojiCompat.MetadataRepoLoaderCallback metadataRepoLoaderCallback =
                                fontRequestMetadataLoader.mCallback;
                        if (metadataRepoLoaderCallback != null) {
                            metadataRepoLoaderCallback.onLoaded(metadataRepo);
                        }
                    }
                    // cleanUp runs on both the success and the failure path, after the callback
                    // has been told.
                    fontRequestMetadataLoader.cleanUp();
                } catch (Throwable loadError) {
                    synchronized (fontRequestMetadataLoader.mLock) {
                        EmojiCompat.MetadataRepoLoaderCallback failedCallback =
                                fontRequestMetadataLoader.mCallback;
                        if (failedCallback != null) {
                            failedCallback.onFailed(loadError);
                        }
                    }
                    fontRequestMetadataLoader.cleanUp();
                }
                return;
            default:
                PaymentsTabFragment paymentsTabFragment = (PaymentsTabFragment) this.arg0;
                paymentsTabFragment.viewState.setContentShow();
                // 0 is View.VISIBLE, so the tabs appear together with the content.
                paymentsTabFragment.tabLayout.setVisibility(0);
                return;
        }
    }
}
