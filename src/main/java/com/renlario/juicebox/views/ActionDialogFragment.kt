/*
 * Builds a dialog with an optional image, title and linkable subtitle and up to three action
 * buttons, fading its content in when shown and out before closing. The chained setters only store
 * values in fields. onCreateView inflates the binding and wires the buttons, and onViewCreated
 * copies the stored values into the views, so setters called after that point change nothing on
 * screen. Each button click runs its listener and then dismissWithAnimation, which closes the
 * fragment only once the fade-out has ended.
 */
package com.renlario.juicebox.views

import android.animation.Animator
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.renlario.juicebox.binding.ActionDialogBinding

open class ActionDialogFragment : BaseDialogFragment() {
    /**
     * Assigned in onCreateView; touching it earlier, for example through dismissWithAnimation,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActionDialogBinding

    /**
     * Read only in onViewCreated; a null or empty value hides the matching view.
     */
    private var imageResId: Int? = null
    private var titleText: String? = null
    private var subtitleText: SpannableString? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var neutralText: String? = null

    /**
     * Looked up when a button is clicked, so a null listener just dismisses.
     */
    private var positiveListener: PositiveActionListener? = null
    private var negativeListener: NegativeActionListener? = null
    private var neutralListener: View.OnClickListener? = null

    companion object

    interface PositiveActionListener {
        fun onAction()
    }

    interface NegativeActionListener {
        fun onAction()
    }

    fun setImageResId(imageResId: Int?): ActionDialogFragment {
        this.imageResId = imageResId
        return this
    }

    fun setTitle(title: String?): ActionDialogFragment {
        this.titleText = title
        return this
    }

    fun setSubtitle(subtitle: String?): ActionDialogFragment {
        // Wrapping the text selects the spannable overload of showTextOrHide, which enables taps
        // on links; an empty string still ends up hidden.
        this.subtitleText = subtitle?.let { SpannableString(it) }
        return this
    }

    fun setPositiveText(text: String?): ActionDialogFragment {
        this.positiveText = text
        return this
    }

    fun setNegativeText(text: String?): ActionDialogFragment {
        this.negativeText = text
        return this
    }

    fun setPositiveListener(listener: PositiveActionListener?): ActionDialogFragment {
        this.positiveListener = listener
        return this
    }

    fun setNegativeListener(listener: NegativeActionListener?): ActionDialogFragment {
        this.negativeListener = listener
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ActionDialogBinding.inflate(inflater, container, false)
        // Lets the window shrink when the keyboard opens; if no dialog exists yet, the call is
        // skipped.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The click handlers read the listener fields only when clicked, so listeners set after
        // this still take effect.
        bindListeners()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            image.showImageOrHide(imageResId)
            title.showTextOrHide(titleText)
            subtitle.showTextOrHide(subtitleText)
            // The positive button is never hidden; null text falls back to the platform's OK
            // string.
            positiveAction.text = positiveText ?: getString(android.R.string.ok)
            negativeAction.showTextOrHide(negativeText)
            neutralAction.showTextOrHide(neutralText)
        }

        fadeInRoot()
    }

    private fun bindListeners() {
        with(binding) {
            // The listener runs while the dialog is still on screen, and the fade starts after it
            // returns.
            positiveAction.setOnClickListener {
                positiveListener?.onAction()
                dismissWithAnimation()
            }
            negativeAction.setOnClickListener {
                negativeListener?.onAction()
                dismissWithAnimation()
            }
            neutralAction.setOnClickListener {
                neutralListener?.onClick(binding.neutralAction)
                dismissWithAnimation()
            }
        }
    }

    override fun dismissWithAnimation() {
        // The fade runs on the inner dialog view; the fragment stays attached until
        // onAnimationEnd.
        FadeAnimations.fadeOut(context, binding.dialog, object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Clearing the flag lets onDismissRequested start a new dismissal for a later
                // showing.
                actionTriggered = false
                callback?.onDismissed()
                this@ActionDialogFragment.dismiss()
            }
        })
    }

    /**
     * Called last in onViewCreated, after the views are filled; subclasses may replace the
     * entrance animation.
     */
    protected open fun fadeInRoot() {
        FadeAnimations.fadeIn(context, binding.dialog)
    }

    /**
     * Shown only for a non-null resource id, which is applied before the view becomes visible.
     */
    fun ImageView.showImageOrHide(imageResId: Int?) {
        val shouldShow = imageResId != null
        imageResId?.let { setImageResource(it) }
        setVisibility(shouldShow)
    }

    /**
     * Hides the view for null or empty text; extract changes non-empty text before display, e.g. {
     * it.uppercase() } turns "ok" into "OK".
     */
    fun TextView.showTextOrHide(text: String?, extract: ((String) -> String)? = null) {
        val shouldShow = !text.isNullOrEmpty()
        if (shouldShow) {
            this.text = if (extract != null && text != null) {
                extract(text)
            } else {
                text
            }
        }
        setVisibility(shouldShow)
    }

    /**
     * LinkMovementMethod makes ClickableSpans respond to taps; BufferType.SPANNABLE keeps the
     * spans.
     */
    fun TextView.showTextOrHide(text: SpannableString?) {
        val shouldShow = !text.isNullOrEmpty()
        if (shouldShow) {
            this.movementMethod = LinkMovementMethod.getInstance()
            this.setText(text, TextView.BufferType.SPANNABLE)
        }
        setVisibility(shouldShow)
    }

    /**
     * GONE, unlike INVISIBLE, removes the view from layout so it takes no space.
     */
    fun View.setVisibility(shouldShow: Boolean) {
        if (shouldShow) {
            makeVisible()
        } else {
            makeGone()
        }
    }

    fun View.makeVisible() {
        visibility = View.VISIBLE
    }

    fun View.makeGone() {
        visibility = View.GONE
    }
}
