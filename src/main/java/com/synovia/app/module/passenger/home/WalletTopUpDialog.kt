/*
 * Runs a dialog for adding money to the wallet through a mobile money deposit: the user picks an
 * amount, an operator and a deposit agent, enters the deposit reference, and the result is sent to
 * api.walletTopUp. Agents are fetched per operator through loadAgents, and the reference is
 * checked for availability through checkReference as the user types. Both helpers launch on the
 * dialog's coroutine scope and report back through callbacks that write the remembered state the
 * UI reads. The submit button stays disabled until every step is valid, including a server answer
 * that the reference is free.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synovia.app.network.MobileMoneyAgent
import com.synovia.app.network.SikaApi
import com.synovia.app.network.WalletInfo
import com.synovia.app.network.WalletTopUpRequest
import com.synovia.app.network.toUserMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each pair holds the operator id sent to the server and the chip label shown; the first id
 * matches the dialog's initial provider value.
 */
private val PROVIDERS = listOf(
    "AIRTEL_MONEY" to "Airtel Money",
    "ORANGE_MONEY" to "Orange Money",
    "MPESA" to "M-Pesa",
)

/**
 * Preset amounts offered as chips; every one is at or above the 500 minimum that canSubmit
 * requires.
 */
private val AMOUNTS = listOf(2_000, 5_000, 10_000, 20_000)

@Composable
fun WalletTopUpDialog(
    api: SikaApi,
    wallet: WalletInfo?,
    citySlug: String = "kinshasa",
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The amount is kept as digit text and starts at 5000, so the 5 000 preset chip shows as
    // selected on open.
    var amount by remember { mutableStateOf("5000") }
    var provider by remember { mutableStateOf("AIRTEL_MONEY") }
    var reference by remember { mutableStateOf("") }
    var agents by remember { mutableStateOf<List<MobileMoneyAgent>>(emptyList()) }
    var agentsLoading by remember { mutableStateOf(false) }
    var selectedAgent by remember { mutableStateOf<MobileMoneyAgent?>(null) }
    // null means unknown or not yet checked, true means free and false means already used; only
    // true allows submitting.
    var refAvailable by remember { mutableStateOf<Boolean?>(null) }
    var submitting by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Handle of the pending availability check, kept so each keystroke can cancel the check
    // started for the previous text.
    var refCheck by remember { mutableStateOf<Job?>(null) }

    val amountValue = amount.toIntOrNull()
    // For example, amount 450 fails the 500 minimum, and a reference of " AB1 " trims to three
    // characters and also fails; amount 5000 with reference AB12 marked free and an agent chosen
    // passes once no request is running.
    val canSubmit =
        !submitting &&
        amountValue != null &&
        amountValue >= 500 &&
        reference.trim().length >= 4 &&
        refAvailable == true &&
        selectedAgent != null

    // Loads agents for the initial operator once, when the dialog first enters composition; later
    // loads come only from the operator chips.
    LaunchedEffect(Unit) {
        loadAgents(
            scope = scope,
            api = api,
            citySlug = citySlug,
            provider = provider,
            currentProvider = { provider },
            onLoading = { agentsLoading = it },
            onAgents = { agents = it },
            onSelect = { agent, needCheck ->
                selectedAgent = agent
                if (!needCheck) refAvailable = null
            },
            onError = { error = it },
        )
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = canSubmit,
                onClick = {
                    scope.launch {
                        // Setting submitting disables the button through canSubmit, so another tap
                        // cannot start a second request while this one runs.
                        submitting = true
                        error = null
                        try {
                            val amt = amount.toIntOrNull() ?: 0
                            // Returning here still runs the finally block, so submitting is reset.
                            val agent = selectedAgent ?: return@launch
                            api.walletTopUp(
                                WalletTopUpRequest(
                                    amountFc = amt,
                                    provider = provider,
                                    mmReference = reference.trim(),
                                    agentId = agent.id,
                                ),
                            )
                            message = "Recharge enregistrée, en attente de validation."
                            // Called only after walletTopUp returns. A thrown exception shows the
                            // error and keeps the dialog open.
                            onDone()
                        } catch (e: Exception) {
                            error = e.toUserMessage("Recharge impossible")
                        } finally {
                            submitting = false
                        }
                    }
                },
            ) { Text("Envoyer") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Fermer") }
        },
        title = { Text("Recharger le solde") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // With no wallet the line reads 0 FC.
                Text(
                    "Solde : ${wallet?.balanceFc ?: 0} ${wallet?.currency ?: "FC"}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text("1. Montant", style = MaterialTheme.typography.labelMedium)
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Chips compare the field text with the preset as text, so a typed 05000
                    // selects no chip even though it parses to 5000.
                    AMOUNTS.forEach { preset ->
                        FilterChip(
                            selected = amount == preset.toString(),
                            onClick = { amount = preset.toString() },
                            label = { PresetAmountLabel(preset)() },
                        )
                    }
                }
                // Non-digits are dropped and the text is capped at 8 characters, so 12a3456789
                // becomes 12345678; 8 digits stay within Int range, so toIntOrNull does not fail
                // because of length.
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it.filter { c -> c.isDigit() }.take(8) },
                    label = { Text("Montant (FC)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text("2. Opérateur", style = MaterialTheme.typography.labelMedium)
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    PROVIDERS.forEach { (id, label) ->
                        FilterChip(
                            selected = provider == id,
                            onClick = {
                                if (provider != id) {
                                    provider = id
                                    // The reload clears the availability result, and since the
                                    // reference is checked again only when its text changes,
                                    // submit stays disabled until the reference is edited.
                                    loadAgents(
                                        scope = scope,
                                        api = api,
                                        citySlug = citySlug,
                                        provider = provider,
                                        currentProvider = { provider },
                                        onLoading = { agentsLoading = it },
                                        onAgents = { agents = it },
                                        onSelect = { agent, needCheck ->
                                            selectedAgent = agent
                                            if (!needCheck) refAvailable = null
                                        },
                                        onError = { error = it },
                                    )
                                }
                            },
                            label = { Text(label) },
                        )
                    }
                }
                Text("3. Agent de dépôt (numéro & nom SIM)", style = MaterialTheme.typography.labelMedium)
                // Loading is tested first, so an empty list during a fetch shows the spinner
                // rather than the no-agent message.
                when {
                    agentsLoading -> Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.padding(end = 8.dp).size(18.dp))
                        Text("Chargement des agents…", style = MaterialTheme.typography.bodySmall)
                    }
                    agents.isEmpty() -> Text(
                        "Aucun agent configuré pour cet opérateur. Contactez le support Sika.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    else -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(
                            Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            agents.forEach { agent ->
                                FilterChip(
                                    selected = selectedAgent?.id == agent.id,
                                    onClick = { selectedAgent = agent },
                                    label = { AgentLabel(agent)() },
                                )
                            }
                        }
                        // The deposit instructions appear only once an agent is chosen, either by
                        // tap or by the automatic choice of a single agent.
                        selectedAgent?.let { agent ->
                            Text(
                                "Déposez l'argent chez ${agent.name} (numéro ${agent.phone}) " +
                                    "puis saisissez la référence reçue.",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                Text("4. Référence Mobile Money", style = MaterialTheme.typography.labelMedium)
                OutlinedTextField(
                    value = reference,
                    onValueChange = {
                        reference = it
                        error = null
                        refCheck?.cancel()
                        refCheck = checkReference(scope, api, it) { refAvailable = it }
                    },
                    label = { Text("Référence du dépôt") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                when (refAvailable) {
                    false -> Text(
                        "Cette référence existe déjà sur la plateforme. Merci d'utiliser une autre référence.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    true -> Text(
                        "Cette référence est disponible.",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    null -> {}
                }
                // The success message is set just before onDone, so it stays visible only if the
                // caller keeps the dialog shown.
                message?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
    )
}

/**
 * Fetches the agents for one operator and reports through callbacks. It first clears the selection
 * and the availability result with onSelect(null, false) and turns the spinner on, then launches
 * the request, so the dialog never keeps an agent from the previous operator while the new list
 * loads.
 */
private fun loadAgents(
    scope: CoroutineScope,
    api: SikaApi,
    citySlug: String,
    provider: String,
    currentProvider: () -> String,
    onLoading: (Boolean) -> Unit,
    onAgents: (List<MobileMoneyAgent>) -> Unit,
    onSelect: (MobileMoneyAgent?, Boolean) -> Unit,
    onError: (String) -> Unit,
) {
    onSelect(null, false)
    onLoading(true)
    scope.launch {
        // Only the load for the operator still chosen changes the dialog; one for an operator
        // since left answers to nothing.
        val current = { currentProvider() == provider }
        try {
            val list = api.walletAgents(citySlug, provider)
            if (!current()) return@launch
            onAgents(list)
            // A single agent is selected automatically
            if (list.size == 1) {
                // Passing true keeps the current availability result, since only the agent changes
                // here.
                onSelect(list.first(), true)
            }
        } catch (e: Exception) {
            if (!current()) return@launch
            // On failure the list is emptied, so the no-agent message shows along with the error
            // text.
            onAgents(emptyList())
            onError("Agents indisponibles : ${e.message}")
        } finally {
            // For example, the user picks Orange Money then M-Pesa; when the Orange Money load
            // ends, current() is false, so it leaves the spinner on for the M-Pesa load still
            // running.
            if (current()) onLoading(false)
        }
    }
}

/**
 * Checks whether a reference is still unused and reports true, false or null through onResult. It
 * returns the launched Job so the caller can cancel it, or null when no check was started.
 */
private fun checkReference(
    scope: CoroutineScope,
    api: SikaApi,
    reference: String,
    onResult: (Boolean?) -> Unit,
): Job? {
    // Below 4 trimmed characters no request is made and availability becomes unknown, matching the
    // length rule in canSubmit.
    if (reference.trim().length < 4) {
        onResult(null)
        return null
    }
    // Availability is cleared while the check waits, so submit stays disabled until the answer for
    // the new text arrives.
    onResult(null)
    return scope.launch {
        try {
            // Waits 350 ms before calling the server. The caller cancels the check for older text,
            // so only the latest text sets the result.
            delay(350)
            // The trimmed text is sent, so " AB12 " and "AB12" are checked as the same reference,
            // matching the trimmed value that is submitted.
            val result = api.referenceAvailable(reference.trim())
            onResult(result.available)
        } catch (_: Exception) {
            // Availability stays unknown when the check fails
        }
    }
}
