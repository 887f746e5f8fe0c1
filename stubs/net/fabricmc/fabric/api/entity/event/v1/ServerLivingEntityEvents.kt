// Stand-in for Fabric's ServerLivingEntityEvents: damage and death.
package net.fabricmc.fabric.api.entity.event.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.world.entity.LivingEntity

/** Damage sources are not modelled: the stand-in passes null. */
object ServerLivingEntityEvents {
    val AFTER_DAMAGE = Event<AfterDamage>()
    val AFTER_DEATH = Event<AfterDeath>()

    fun interface AfterDamage {
        fun afterDamage(entity: LivingEntity, source: Any?, baseDamageTaken: Float, damageTaken: Float, blocked: Boolean)
    }

    fun interface AfterDeath {
        fun afterDeath(entity: LivingEntity, damageSource: Any?)
    }
}
