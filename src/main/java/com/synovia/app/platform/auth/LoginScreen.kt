/*
 * Signs a user in with phone and password, or resets a forgotten password through an emailed code,
 * and stores the resulting session. The composable holds the form as state and switches among
 * three layouts with resetMode and codeSent: the login form, then the email field, then the code
 * and new-password fields. Every button goes through the local call helper. That helper marks
 * loading, clears the error, runs the API request on the caller's scope and turns a failure into a
 * message. A successful login or reset saves the response to container.session, and only then
 * calls onLoggedIn.
 */
package com.synovia.app.platform.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.synovia.app.di.AppContainer
import com.synovia.app.network.EmailOtpRequest
import com.synovia.app.network.LoginRequest
import com.synovia.app.network.ResetPasswordRequest
import com.synovia.app.network.toUserMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Connexion par téléphone + mot de passe, ou, après « Mot de passe oublié ? », nouveau mot de
 * passe par code reçu par email (qui connecte aussi). La session est enregistrée avant onLoggedIn.
 */
@Composable
fun LoginScreen(
    container: AppContainer,
    scope: CoroutineScope,
    onLoggedIn: () -> Unit,
    onGoRegister: () -> Unit,
) {
    // rememberSaveable keeps the typed fields and the reset step across configuration changes;
    // loading and error below use plain remember, so they start over.
    var phone by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Forgotten password: email, then code + new password once the code is sent.
    var resetMode by rememberSaveable { mutableStateOf(false) }
    var email by rememberSaveable { mutableStateOf("") }
    var codeSent by rememberSaveable { mutableStateOf(false) }
    var code by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // One API call at a time; a failure shows the server's message and keeps the form as typed.
    fun call(fallback: String, block: suspend () -> Unit) {
        loading = true
        error = null
        // The coroutine runs in the caller's scope, so its lifetime follows that scope rather than
        // this composable's recompositions.
        scope.launch {
            try {
                block()
            } catch (e: Exception) {
                // toUserMessage receives the fallback text for this step; the fields are left as
                // typed so the user can correct them and retry.
                error = e.toUserMessage(fallback)
            } finally {
                // Runs after success too, which enables the buttons again.
                loading = false
            }
        }
    }

    // imePadding comes before verticalScroll so the form can scroll clear of the keyboard, and the
    // inner padding scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White)
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "Connexion",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
        // The fields shown follow the step: login when not in reset mode, the email field until
        // the code is sent, then the code and new password.
        if (!resetMode) {
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = LoginPhonePlaceholder,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            PasswordField(password, { password = it }, "Mot de passe", Modifier.fillMaxWidth())
        } else if (!codeSent) {
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = LoginEmailPlaceholder,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
            )
        } else {
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = LoginCodePlaceholder,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
            )
            PasswordField(newPassword, { newPassword = it }, "Nouveau mot de passe", Modifier.fillMaxWidth())
        }

        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

        val buttonModifier = Modifier.fillMaxWidth().height(56.dp)
        if (!resetMode) {
            Button(
                onClick = {
                    call("Connexion impossible") {
                        // The same normalized phone goes to the request and to the saved session;
                        // only the password is trimmed.
                        val resp = container.api.login(LoginRequest(normalizePhone(phone), password.trim()))
                        // The session is saved before onLoggedIn so it already exists when
                        // whatever that callback opens reads it.
                        container.session.save(resp, normalizePhone(phone))
                        onLoggedIn()
                    }
                },
                enabled = !loading,
                modifier = buttonModifier,
                shape = MaterialTheme.shapes.extraLarge,
                content = LoginButtonLabel,
            )
            // Clearing the error keeps a failed login message out of the reset form.
            TextButton(onClick = { resetMode = true; error = null }, content = ForgotPasswordLabel)
            TextButton(onClick = onGoRegister, content = NoAccountRegisterLabel)
        } else {
            if (!codeSent) {
                Button(
                    onClick = {
                        call("Impossible d'envoyer le code") {
                            // codeSent is set only after the request returns, so a failure leaves
                            // the user on the email step.
                            container.api.emailOtp(EmailOtpRequest(email.trim(), "reset"))
                            codeSent = true
                        }
                    },
                    enabled = !loading,
                    modifier = buttonModifier,
                    shape = MaterialTheme.shapes.extraLarge,
                ) { Text("Recevoir le code") }
            } else {
                // The reset answers with a session, so the new password also signs in.
                OutlinedButton(
                    onClick = {
                        call("Code invalide ou expiré") {
                            val resp = container.api.resetPassword(
                                ResetPasswordRequest(email.trim(), code.trim(), newPassword.trim()),
                            )
                            // The phone comes from the login form and may never have been typed
                            // there; ifBlank stores null instead of a blank number.
                            container.session.save(resp, normalizePhone(phone).ifBlank { null })
                            onLoggedIn()
                        }
                    },
                    enabled = !loading,
                    modifier = buttonModifier,
                    shape = MaterialTheme.shapes.extraLarge,
                    content = LoginOutlinedButtonLabel,
                )
                // Goes back to the email step, dropping the code but keeping the email and the new
                // password as typed.
                TextButton(onClick = { codeSent = false; code = ""; error = null }, content = ReenterEmailLabel)
            }
            // Resetting codeSent makes a later reset start again at the email step.
            TextButton(onClick = { resetMode = false; codeSent = false; error = null }, content = BackToLoginLabel)
        }
    }
}
