package kz.elnemex.android.common.models

import java.io.Serializable

/**
 * Resource IDs can differ between builds, so serialized copies shouldn't outlive one build.
 */
data class OnBoardingDTO(
    val titleStringResId: Int,         // Title string resource ID
    val descriptionStringResId: Int,   // Description string resource ID
    val backgroundDrawableResId: Int   // Background drawable resource ID
): Serializable
