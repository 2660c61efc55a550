package com.synovia.app.module.wewa.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Keyed, untracked composable lambdas shared by the profile screen.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsWewaProfileScreen {
    /**
     * Each key must stay fixed and unique, since Compose uses it to identify the lambda across
     * recompositions; false means the lambda is not tracked.
     */
    val lambda_1: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-817107907, false, WewaProfileScreenLambda1()) as @Composable RowScope.() -> Unit

    val lambda_2: @Composable () -> Unit =
        composableLambdaInstance(1681407136, false, WewaProfileScreenLambda2()) as @Composable () -> Unit

    val lambda_3: @Composable () -> Unit =
        composableLambdaInstance(1538613399, false, WewaProfileScreenLambda3()) as @Composable () -> Unit

    val lambda_4: @Composable () -> Unit =
        composableLambdaInstance(-1490283112, false, WewaProfileScreenLambda4()) as @Composable () -> Unit

    /**
     * The cast restores the RowScope receiver type the button content slot expects.
     */
    val lambda_5: @Composable RowScope.() -> Unit =
        composableLambdaInstance(280143862, false, WewaProfileScreenLambda5()) as @Composable RowScope.() -> Unit
}
