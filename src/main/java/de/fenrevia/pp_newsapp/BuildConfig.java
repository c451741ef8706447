package de.fenrevia.pp_newsapp;

public final class BuildConfig {
  public static final Boolean DEBUG_MODE = false;
}
