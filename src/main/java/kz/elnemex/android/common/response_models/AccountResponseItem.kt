/*
 * Adds no members, so it carries exactly the fields AccountDTO defines.
 */
package kz.elnemex.android.common.response_models

import kz.elnemex.android.common.models.AccountDTO

class AccountResponseItem : AccountDTO()
