/*
 * Finds the first child whose id matches, or null when none does.
 */
package kz.elnemex.android.utils

import kz.elnemex.android.common.models.ChildDTO

object UserUtils {
    fun findUserById(id: String, users: List<ChildDTO>): ChildDTO? = users.firstOrNull { it.id == id }
}
