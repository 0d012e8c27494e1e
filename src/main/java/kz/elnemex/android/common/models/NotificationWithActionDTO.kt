/*
 * Adds nothing to NotificationBaseDTO; only its type sets it apart.
 */
package kz.elnemex.android.common.models

class NotificationWithActionDTO: NotificationBaseDTO()
