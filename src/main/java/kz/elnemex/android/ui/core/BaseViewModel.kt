/*
 * Shared ViewModel superclass that adds nothing to the androidx ViewModel.
 */
package kz.elnemex.android.ui.core

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
