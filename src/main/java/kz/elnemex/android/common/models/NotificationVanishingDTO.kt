/*
 * Adds no members; it exists only as a distinct NotificationBaseDTO type.
 */
package kz.elnemex.android.common.models

class NotificationVanishingDTO: NotificationBaseDTO()
