package de.daltalix.lib.iomb;

public final class BuildConfig {
   public static final Boolean DEBUG_CONFIG_ENABLED = Boolean.valueOf(false);
   public static final Boolean DRY_RUN;

   public BuildConfig() {
   }

   static {
      DRY_RUN = DEBUG_CONFIG_ENABLED;
   }
}
