package bridelix.instacaptions.fonts

import android.graphics.Typeface

/**
 * A non-null fileName needs a '.', else computing baseName throws.
 */
class FontSpec (
	val fileName: String?,
	val typeface: Typeface?
){
	//props
	// file name up to the first '.'
	val baseName: String? = fileName?.let { it.substring(0, it.indexOf(".")) }
}
