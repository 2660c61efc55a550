/*
 * Draws the submit button of a wallet top-up form and, on click, checks the caller-owned form
 * state before sending a top-up request. The checks run in order: an amount of at least 500, an
 * agent chosen, the reference lookup finished, and the reference not already used. The first
 * failure writes formError and stops. A passing click sets busy, clears formError and message,
 * then calls the API in the given scope, writing a success or error message and resetting busy in
 * every case.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.synovia.app.network.MobileMoneyAgent
import com.synovia.app.network.SikaApi
import com.synovia.app.network.WalletTopUpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WalletTopUpActions(
    private val canSubmit: Boolean,
    private val scope: CoroutineScope,
    private val amount: MutableState<String>,
    private val formError: MutableState<String?>,
    private val selectedAgent: MutableState<MobileMoneyAgent?>,
    private val refAvailable: MutableState<Boolean?>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val api: SikaApi,
    private val onDone: () -> Unit,
    private val provider: MutableState<String>,
    private val reference: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
                Button(
                    enabled = canSubmit,
                    onClick = {
                        val value = amount.value.toIntOrNull() ?: 0
                        if (value < 500) {
                            // A blank or non-numeric amount parses to 0 and is rejected here, as
                            // is "450".
                            formError.value = "Montant minimum : 500 FC"
                            return@Button
                        }
                        if (selectedAgent.value == null) {
                            formError.value = "Choisissez un agent de dépôt."
                            return@Button
                        }
                        if (refAvailable.value == null) {
                            // refAvailable has three states: null while the reference lookup is
                            // pending, false when the reference is taken, and true when it is
                            // free, so only true gets past these checks.
                            formError.value = "Vérification de la référence en cours…"
                            return@Button
                        }
                        if (refAvailable.value == false) {
                            formError.value = "Cette référence existe déjà sur la plateforme."
                            return@Button
                        }
                        busy.value = true
                        formError.value = null
                        message.value = null
                        scope.launch {
                            try {
                                // Provider, reference and agent are read when the coroutine runs
                                // rather than at click time, and the reference is trimmed before
                                // sending.
                                api.walletTopUp(
                                    WalletTopUpRequest(
                                        amountFc = value,
                                        provider = provider.value,
                                        mmReference = reference.value.trim(),
                                        agentId = selectedAgent.value?.id,
                                    ),
                                )
                                message.value = "Recharge envoyée — validation comptable en cours."
                                // onDone runs only after the request returns without throwing.
                                onDone()
                            } catch (error: Exception) {
                                message.value = error.message ?: "Erreur réseau"
                            } finally {
                                // This runs on success and failure alike, so the label always
                                // returns to "Valider".
                                busy.value = false
                            }
                        }
                    },
                ) {
                    // Reading busy.value here makes the label recompose while the request is in
                    // flight.
                    Text(if (busy.value) "Envoi…" else "Valider")
                }
    }
}
