/*
 * Adds no members, so it carries exactly the fields HighSignalDTO defines.
 */
package kz.elnemex.android.common.response_models

import kz.elnemex.android.common.models.HighSignalDTO

class HighSignalResponseItem : HighSignalDTO()
