/*
 * Collects a dialog's title, message, cancel behaviour, one optional button on each side and an
 * optional animation in a Builder, then passes them all to AbstractDialog. The constructor is
 * private, so build() is the only way to create one. Each setter returns the same Builder for
 * chaining, and any value left unset keeps its default.
 */
package com.melsarix.ammar.utils.dialogs

import android.app.Activity

class MaterialDialog private constructor(
    activity: Activity,
    title: String?,
    message: String?,
    cancelable: Boolean,
    positiveButton: DialogButton?,
    negativeButton: DialogButton?,
    animationResId: Int,
    loopAnimation: Boolean
) : AbstractDialog(
    activity,
    title,
    message,
    cancelable,
    positiveButton,
    negativeButton,
    animationResId,
    loopAnimation
) {

    /**
     * Setters can be called in any order and more than once; the last value wins, and setting a
     * button replaces any earlier button on that side.
     */
    class Builder(private val activity: Activity) {
        private var title: String? = null
        private var message: String? = null
        /**
         * Defaults are: cancelable, no title, message or buttons, no animation, and looping on.
         */
        private var cancelable = true
        private var positiveButton: DialogButton? = null
        private var negativeButton: DialogButton? = null
        private var animationResId = NO_ANIMATION
        private var loopAnimation = true

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setAnimation(animationResId: Int): Builder {
            this.animationResId = animationResId
            return this
        }

        fun loopAnimation(loop: Boolean): Builder {
            this.loopAnimation = loop
            return this
        }

        fun setPositiveButton(name: String, icon: Int, onClickListener: OnClickListener): Builder {
            positiveButton = DialogButton(name, icon, onClickListener)
            return this
        }

        fun setNegativeButton(name: String, icon: Int, onClickListener: OnClickListener): Builder {
            negativeButton = DialogButton(name, icon, onClickListener)
            return this
        }

        /**
         * Only the negative button has this shortcut; it passes NO_ICON.
         */
        fun setNegativeButton(name: String, onClickListener: OnClickListener): Builder =
            setNegativeButton(name, NO_ICON, onClickListener)

        /**
         * Each call makes a new dialog from the current values, so one Builder can build several.
         */
        fun build(): MaterialDialog = MaterialDialog(
            activity,
            title,
            message,
            cancelable,
            positiveButton,
            negativeButton,
            animationResId,
            loopAnimation
        )
    }
}
