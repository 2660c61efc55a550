/*
 * Renders one mobile-money agent as a single Compose text line that joins its name and phone with
 * a middle dot.
 */
package com.synovia.app.module.passenger.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.synovia.app.network.MobileMoneyAgent

internal class AgentLabel(
    private val agent: MobileMoneyAgent,
) {
    @Composable
    operator fun invoke() {
                                Text("${agent.name} · ${agent.phone}")
    }
}
