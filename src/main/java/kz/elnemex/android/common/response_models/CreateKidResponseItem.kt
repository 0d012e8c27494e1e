/*
 * Holds name, photo and partyId, and implements Serializable for Java serialization.
 */
package kz.elnemex.android.common.response_models

import java.io.Serializable

data class CreateKidResponseItem (
    val name: String,
    val photo: String,
    val partyId: String
) : Serializable
