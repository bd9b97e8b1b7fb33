/*
 * Runs action on placeholder only when it is non-null and a Binding; otherwise nothing happens.
 */
@file:JvmName("SettingsScreenKt")

package lib.base.ui.screen

import androidx.databinding.ViewDataBinding

inline fun <reified Binding : ViewDataBinding> SettingsScreen<*>.bindPlaceholder(
    action: Binding.() -> Unit
) {
    (placeholder as? Binding)?.apply { action(this) }
}
