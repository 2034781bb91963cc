/*
 * ViewState shows and hides a screen's content view, loading spinner, optional skeleton
 * placeholder and empty/error block, all looked up by id inside one container view. It can be
 * driven in two ways. The step-by-step methods change only what differs from the current state.
 * setState instead applies a whole ViewStateInfo snapshot built by its companion factories. The
 * step-by-step transitions first call progressHide, whose result says whether a skeleton was
 * visible, and use it to decide whether to fade the next view in. saveState writes only the flags
 * that are true, and the constructor reads them back, treating missing keys as false.
 */
package ru.taltavia.faktura.jur.ui.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.utils.appearWithAnimationAlpha
import ru.taltavia.faktura.jur.utils.disappearWithAnimationAlpha

/**
 * Ids passed here take precedence. The secondary constructors fill in the standard R.id.content,
 * progress, empty and empty_text ids.
 */
open class ViewState(
    contentId: Int,
    progressId: Int,
    emptyId: Int,
    emptyTextId: Int,
    @JvmField var container: View,
    bundle: Bundle?,
    fadeInAnimation: Boolean,
    var progressDelay:Long,
    imageId: Int

) :
    ViewStateInterface {
    /**
     * findViewById returns a platform type, so assigning it to a non-null View makes construction
     * throw if the container has no view with contentId.
     */
    @JvmField var content: View = container.findViewById(contentId)
    /**
     * The views below may be absent from a layout and stay null, so every use goes through a safe
     * call.
     */
    @JvmField var empty: View? = container.findViewById(emptyId)
    @JvmField var progress: View? = container.findViewById(progressId)
    /**
     * The skeleton and swipe-refresh views always use fixed ids, whatever ids the constructor
     * receives.
     */
    @JvmField var skeleton : View? = container.findViewById(R.id.skeleton)
    @JvmField var swipeRefreshLayout: SwipeRefreshLayout? =
        container.findViewById(R.id.swipe_refresh_layout)

    /**
     * These three are filled in init, once the constructor parameters are available.
     */
    @JvmField var emptyText: TextView? = null
    @JvmField var emptyImage: ImageView? = null
    @JvmField var repeatBtn: View? = null

    override fun getRepeatBtn(): View? = repeatBtn


    @JvmOverloads
    constructor(
        view: View,
        bundle: Bundle?,
        fadeInAnimation: Boolean,
        imageId: Int = 0
    ) : this(
        R.id.content,
        R.id.progress,
        R.id.empty,
        R.id.empty_text,
        view,
        bundle,
        fadeInAnimation,
    0,
    imageId

    )

    /**
     * Like the constructor above, but the caller chooses progressDelay, which progressHide passes
     * to the skeleton fade-out.
     */
    constructor(
        view: View,
        bundle: Bundle?,
        fadeInAnimation: Boolean,
        progressDelay: Long,
        imageId: Int
    ) : this(
        R.id.content,
        R.id.progress,
        R.id.empty,
        R.id.empty_text,
        view,
        bundle,
        fadeInAnimation,
        progressDelay,
        imageId
    )

    init {
        // Draws the spinner above its sibling views, so it is not hidden behind the content.
        progress?.bringToFront()
        emptyText = container.findViewById(emptyTextId)
        repeatBtn = container.findViewById(R.id.repeat_button)
        // The image is searched only inside the empty block. Without that block, emptyImage stays
        // null.
        empty?.let { emptyImage = it.findViewById(R.id.empty_img) }
        emptyImage?.run {
            // An imageId of 0 means no image, so the image view is hidden rather than left showing
            // a layout default.
            if(imageId == 0){
                visibility = View.GONE
            } else {
                setImageResource(imageId)
            }
        }

        // On a first start the skeleton is shown if the layout has one. Only when it has none is
        // the spinner shown, and only when fadeInAnimation is true.
        if (bundle == null) {
            skeleton?.let{
                it.visibility = View.VISIBLE
            } ?: progress?.let {
                if(fadeInAnimation) it.visibility = View.VISIBLE
            }
        } else {
            // Restores the saved state. For example, a Bundle holding only CONTENT_KEY_VISIBLE
            // gives content VISIBLE, progress GONE, empty GONE and skeleton GONE.
            setAllVisibility(
                if (bundle.getBoolean(CONTENT_KEY_VISIBLE)) View.VISIBLE else View.GONE,
                if (bundle.getBoolean(PROGRESS_KEY_VISIBLE)) View.VISIBLE else View.GONE,
                if (bundle.getBoolean(EMPTY_KEY_VISIBLE)) View.VISIBLE else View.GONE
            )
            // If the empty block was hidden at save time, no text was stored, so this clears the
            // text to null.
            val errrorMsg: CharSequence? = bundle.getCharSequence(ERROR_TEXT_KEY)
            emptyText?.text = errrorMsg
            repeatBtn?.visibility =
                if (bundle.getBoolean(ERROR_BTN_KEY_VISIBLE)) View.VISIBLE else View.GONE
            emptyImage?.visibility =
                if (bundle.getBoolean(ERROR_IMG_KEY)) View.VISIBLE else View.GONE
        }
    }

    /**
     * Убирает прогресс
     */
    override fun setProgressRemove() {
        // Leaves the empty block untouched. Content fades in only if it was hidden and a skeleton
        // was visible.
        val withAnimation = progressHide()
        if (content.visibility != View.VISIBLE) {
            contentShow(withAnimation)
        }
    }

    /**
     * вызывает прогресс для спиннера и убирает ошибку
     */
    override fun setProgressAdd() {
        // Hides the error first, so the spinner or skeleton never appears alongside it.
        emptyHide()
        progressShow()
    }

    /**
     * Скрывает остальное
     */
    open fun setProgressShowImmediately() {
        // Because content is GONE, setAllVisibility also makes the skeleton VISIBLE when one
        // exists.
        setAllVisibility(View.GONE, View.VISIBLE, View.GONE)
    }

    open fun setContentShow() {
        val withAnimation = progressHide()
        emptyHide()
        contentShow(withAnimation)

    }

    /**
     * The skeleton follows the other views. It is GONE whenever content is visible, otherwise it
     * copies progressVisibility. For example, (GONE, VISIBLE, GONE) shows the skeleton and
     * (VISIBLE, GONE, GONE) hides it.
     */
    fun setAllVisibility(contentVisibility: Int, progressVisibility: Int, emptyVisibility: Int) {
        content.visibility = contentVisibility
        progress?.let { progress?.visibility = progressVisibility }
        empty?.let { empty?.visibility = emptyVisibility }
        skeleton?.let {
            if(contentVisibility == View.VISIBLE) {
                skeleton?.visibility = View.GONE
            } else {
                skeleton?.visibility = progressVisibility
            }
        }

    }

    /**
     * @param textId id строкового ресурса, отображаемого в пустом Layout`е
     */
    open fun setEmptyShow(@StringRes textId: Int) {
        // A textId of 0 keeps whatever text the empty block already shows.
        if (textId != 0 && emptyText != null) {
            emptyText?.setText(textId)
        }
        // The resource variant always hides the repeat button and shows the image.
        setEmptyShowWithoutText(View.GONE, View.VISIBLE)
    }

    /**
     * @param textId текст, отображаемый в пустом Layout`е
     */
    open fun setEmptyShow(textId: String) {
        emptyText?.text = textId
        setEmptyShowWithoutText(View.GONE, View.VISIBLE)
    }

    /**
     * @param imageId id изображения, отображаемого в пустом Layout`е
     */
    open fun setEmptyImage(@DrawableRes imageId: Int) {
        // A non-positive id hides the image. A positive id only swaps the drawable and does not
        // make a hidden image visible again.
        emptyImage?.run {
            if(imageId > 0){
                setImageResource(imageId)
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * @param viewVisibility видимость кнопки повторить
     * @param imageVisibility видимость изображения ошибки
     */
    fun setEmptyShowWithoutText(viewVisibility: Int, imageVisibility: Int) {
        // The button and image are set before the block is shown. Content is hidden without
        // animation. The empty block fades in for 200 ms only if it was hidden and a skeleton was
        // visible.
        repeatBtn?.visibility = viewVisibility
        emptyImage?.visibility = imageVisibility
        //проверяем нужно ли fade in
        val withAnimation = progressHide()
        //если контент отображен то убиваем его
        if (content.visibility == View.VISIBLE) content.visibility = View.GONE
        //если empty не видно то включаем его и делаем fade in
        if (empty != null && empty?.visibility != View.VISIBLE) {
            empty?.visibility = View.VISIBLE
            if (withAnimation) appearWithAnimationAlpha(empty, 200)
        }

    }

    /**
     * показываем контент
     */
    open fun contentShow() {
        // Unlike the overload below, this one never animates.
        if (content.visibility != View.VISIBLE) content.visibility = View.VISIBLE
    }

    /**
     * показываем контент, при необходимости с fade in
     */
    open fun contentShow(fadeIn: Boolean) {
        // If content is already visible, nothing happens, so repeated calls never restart the
        // fade.
        if (content.visibility != View.VISIBLE) {
            content.visibility = View.VISIBLE
            if (fadeIn) appearWithAnimationAlpha(content, 200)
        }
    }

    /**
     * скрываем ошибку
     */
    open fun emptyHide() {
        if (empty?.visibility == View.VISIBLE) empty?.visibility = View.GONE
    }

    /**
     * показываем ошибку
     */
    open fun emptyShow() {
        if (empty != null && empty?.visibility != View.VISIBLE) empty?.visibility = View.VISIBLE
    }

    /**
     * запускаем спиннер
     */
    open fun progressShow() {
        // With a skeleton present, hidden content gets the skeleton, while visible content gets
        // the spinner on top of it. Without a skeleton, the spinner is always used.
        skeleton?.run {
            if(content.visibility != View.VISIBLE){
                visibility = View.VISIBLE
            } else if (progress?.visibility != View.VISIBLE){
                progress?.visibility = View.VISIBLE
            }
        } ?: run {
            if (progress?.visibility != View.VISIBLE) progress?.visibility = View.VISIBLE
        }

    }

    /**
     * убираем спиннер
     */
     override fun progressHide(): Boolean {
        // The spinner is hidden at once, with no animation.
        if (progress?.visibility == View.VISIBLE) progress?.visibility = View.GONE
        // The skeleton's visibility is read before disappearWithAnimationAlpha(100, progressDelay)
        // runs, so the result says whether it was visible beforehand. With no skeleton the result
        // is false, and callers skip their fade-ins.
        return skeleton?.run{
            var skeletonVisibility: Int = this.visibility
            disappearWithAnimationAlpha(100, progressDelay)
            skeletonVisibility == View.VISIBLE
        } ?: false

    }


    //region STATE
    /**
     * Метод для сохранения состояния UI
     */
     override fun saveState(outState: Bundle) {
        // Only true flags are written. The constructor reads any missing key as false.
        if (content.visibility == View.VISIBLE) outState.putBoolean(CONTENT_KEY_VISIBLE, true)
        empty?.run {
            if (visibility == View.VISIBLE) {
                outState.putBoolean(EMPTY_KEY_VISIBLE, true)
                // Error text, image and button flags are saved only while the empty block is
                // visible.
                if (emptyText != null) {
                    outState.putCharSequence(ERROR_TEXT_KEY, emptyText?.text)
                }
                if (emptyImage != null && emptyImage?.visibility == View.VISIBLE) outState.putBoolean(
                    ERROR_IMG_KEY,
                    true
                )
                if (repeatBtn?.visibility == View.VISIBLE) outState.putBoolean(
                    ERROR_BTN_KEY_VISIBLE,
                    true
                )
            }
        }
        if (progress != null && progress?.visibility == View.VISIBLE) outState.putBoolean(
            PROGRESS_KEY_VISIBLE,
            true
        )

    }



    open fun setState(info: ViewStateInfo) {
        swipeRefreshLayout?.run {
           // isRefreshing is set only when it differs from the requested value.
           if(info.showRefresh && !isRefreshing) isRefreshing = true
           if(!info.showRefresh && isRefreshing) isRefreshing = false
        }

        content.visibility = if(info.showContent) View.VISIBLE else View.GONE
        progress?.visibility = if(info.showLoader) View.VISIBLE else View.GONE
        // Any text or text id other than -1 makes the empty block visible.
        empty?.visibility = if(info.emptyText != null || info.emptyTextId != -1) View.VISIBLE else View.GONE

        if(skeleton != null) {
            // A skeleton shows only when requested and content is not.
            skeleton?.visibility =
                if (info.showSkeleton && !info.showContent) View.VISIBLE else View.GONE
            // Fade-ins happen only in layouts with a skeleton and when neither skeleton nor loader
            // is requested. For example, content() fades the content in and error("x") fades the
            // empty block in, each over 200 ms.
            if (!info.showSkeleton && !info.showLoader) {
                if(info.showContent){
                    appearWithAnimationAlpha(content, 200)
                }
                if(info.emptyText != null || info.emptyTextId != -1){
                    appearWithAnimationAlpha(empty, 200)
                }
            }
        }

        emptyText?.run {
            // A text id other than -1 wins over emptyText. With -1 and a null text, the text is
            // cleared.
            if(info.emptyTextId != -1) setText(info.emptyTextId) else text = info.emptyText
        }
        emptyImage?.run {
            // An emptyImageId of -1 keeps the current drawable. Image visibility is never changed
            // here.
            if (info.emptyImageId != -1){
                setImageResource(info.emptyImageId)
            }
        }
        repeatBtn?.run { visibility = if(info.showRepeat) View.VISIBLE else View.GONE }
    }

    /**
     * A full screen snapshot for setState. The value -1 marks an unset text or image id.
     */
    open class ViewStateInfo (
        var showContent: Boolean,
        var showLoader: Boolean,
        var showSkeleton: Boolean,
        var showRepeat: Boolean,
        var showRefresh: Boolean,
        var emptyText: String?,
        var emptyTextId: Int,
        var emptyImageId: Int
    ){
        companion object {
            /**
             * Keeps content visible underneath the spinner.
             */
            @JvmStatic
            fun loader(): ViewStateInfo = ViewStateInfo(
                showContent = true,
                showLoader = true,
                showSkeleton = false,
                showRepeat = false,
                showRefresh = false,
                emptyText = null,
                emptyTextId = -1,
                emptyImageId = -1
            )

            @JvmStatic
            fun content(): ViewStateInfo = ViewStateInfo(
                showContent = true,
                showLoader = false,
                showSkeleton = false,
                showRepeat = false,
                showRefresh = false,
                emptyText = null,
                emptyTextId = -1,
                emptyImageId = -1
            )

            @JvmStatic
            fun skeleton(): ViewStateInfo = ViewStateInfo(
                showContent = false,
                showLoader = false,
                showSkeleton = true,
                showRepeat = false,
                showRefresh = false,
                emptyText = null,
                emptyTextId = -1,
                emptyImageId = -1
            )

            /**
             * Copies content, repeat and text from the previous snapshot, or hides them all when
             * info is null. It drops loader and skeleton and turns on the pull-to-refresh
             * indicator.
             */
            @JvmStatic
            fun refresh(info: ViewStateInfo?): ViewStateInfo = ViewStateInfo(
                showContent = info?.showContent ?: false,
                showLoader = false,
                showSkeleton = false,
                showRepeat = info?.showRepeat ?: false,
                showRefresh = true,
                emptyText = info?.emptyText,
                emptyTextId = info?.emptyTextId ?: -1,
                emptyImageId = -1
            )

            /**
             * Shows the message with the repeat button and hides content.
             */
            @JvmStatic
            fun error(message: String): ViewStateInfo = ViewStateInfo(
                showContent = false,
                showLoader = false,
                showSkeleton = false,
                showRepeat = true,
                showRefresh = false,
                emptyText = message,
                emptyTextId = -1,
                emptyImageId = -1
            )

            /**
             * Shows a string resource with no repeat button.
             */
            @JvmStatic
            fun empty(textId: Int): ViewStateInfo = ViewStateInfo(
                showContent = false,
                showLoader = false,
                showSkeleton = false,
                showRepeat = false,
                showRefresh = false,
                emptyText = null,
                emptyTextId = textId,
                emptyImageId = -1
            )


        }



    }
    //endregion


    companion object {
        /**
         * These Bundle keys are shared by saveState and the restore branch of init.
         */
        const val CONTENT_KEY_VISIBLE = "content_key_visible"
        const val PROGRESS_KEY_VISIBLE = "progress_key_visible"
        const val EMPTY_KEY_VISIBLE = "empty_key_visible"
        const val ERROR_TEXT_KEY = "error_text_key"
        const val ERROR_IMG_KEY = "error_img_key"
        const val ERROR_BTN_KEY_VISIBLE = "error_btn_key_visible"
    }

}
