/*
 * Declares an empty abstract AppCompatActivity subclass; it adds no behaviour of its own.
 */
package kz.elnemex.android.ui.core

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
