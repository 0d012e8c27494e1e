/*
 * Adds no members, exposing only what ClientConfigurationDTO defines under a response-model name.
 */
package kz.elnemex.android.common.response_models

import kz.elnemex.android.common.models.ClientConfigurationDTO

class ClientConfigurationResponseItem : ClientConfigurationDTO()
