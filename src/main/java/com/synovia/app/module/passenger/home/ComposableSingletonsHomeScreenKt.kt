package com.synovia.app.module.passenger.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambdas used by the home screen; most bodies live in the numbered lambda classes.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$HomeScreenKt` {
    /**
     * Each entry wraps a body object in composableLambdaInstance; the integer is the key Compose
     * uses to identify that lambda, so it must stay unique within this object and unchanged for a
     * given body.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(86167210, false, `ComposableSingletons$HomeScreenKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The false argument marks the lambda as not tracked, so Compose treats the instance as fixed
     * rather than one whose captured values change between recompositions.
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1562127915, false, `ComposableSingletons$HomeScreenKt$12`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(1331111154, false, `ComposableSingletons$HomeScreenKt$23`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(1272748867, false, `ComposableSingletons$HomeScreenKt$24`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(-2070386590, false, `ComposableSingletons$HomeScreenKt$25`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Entries typed Function3<RowScope, Composer, Int, Unit> fit slots with a RowScope receiver,
     * such as button content; the cast only states that shape and throws if the instance does not
     * match it.
     */
    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1860561336, false, `ComposableSingletons$HomeScreenKt$26`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(628773578, false, `ComposableSingletons$HomeScreenKt$27`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(397756817, false, `ComposableSingletons$HomeScreenKt$28`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(987402117, false, `ComposableSingletons$HomeScreenKt$29`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The lambda_N index and the suffix of the body class do not follow the same order, so find a
     * body by its class name rather than by position.
     */
    internal val lambda_10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1416229215, false, `ComposableSingletons$HomeScreenKt$2`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(-535597520, false, `ComposableSingletons$HomeScreenKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(-808033807, false, `ComposableSingletons$HomeScreenKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_13: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1406489531, false, `ComposableSingletons$HomeScreenKt$5`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_14: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1782807670, false, `ComposableSingletons$HomeScreenKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(-1468951857, false, `ComposableSingletons$HomeScreenKt$7`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(-1527314144, false, `ComposableSingletons$HomeScreenKt$8`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * This entry is a plain lambda rather than a composableLambdaInstance, so it carries no key of
     * its own and is typed directly as RowScope content.
     */
    internal val lambda_17: @Composable RowScope.() -> Unit = {
        Text("Oui, je suis arrivé(e) en sécurité")
    }

    /**
     * Since this object holds single instances, a body placed here must not capture per-call
     * state; anything that varies per call belongs at the call site.
     */
    internal val lambda_18: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-865256844, false, `ComposableSingletons$HomeScreenKt$10`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(1015830777, false, `ComposableSingletons$HomeScreenKt$11`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_20: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(473135194, false, `ComposableSingletons$HomeScreenKt$13`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_21: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1578805289, false, `ComposableSingletons$HomeScreenKt$14`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_22: Function2<Composer, Int, Unit> = composableLambdaInstance(1892661102, false, `ComposableSingletons$HomeScreenKt$15`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(1834298815, false, `ComposableSingletons$HomeScreenKt$16`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_24: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(761509052, false, `ComposableSingletons$HomeScreenKt$17`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_25: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1371837619, false, `ComposableSingletons$HomeScreenKt$18`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_26: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1405134187, false, `ComposableSingletons$HomeScreenKt$19`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_27: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(671769623, false, `ComposableSingletons$HomeScreenKt$20`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_28: Function2<Composer, Int, Unit> = composableLambdaInstance(-1910527428, false, `ComposableSingletons$HomeScreenKt$21`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_29: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1781050114, false, `ComposableSingletons$HomeScreenKt$22`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
}
