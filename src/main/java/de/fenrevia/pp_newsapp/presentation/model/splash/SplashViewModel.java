/*
 * Immutable splash settings: an int duration plus a sponsor image string and a sponsor link
 * string, all set once in the constructor.
 */
package de.fenrevia.pp_newsapp.presentation.model.splash;

public class SplashViewModel {
    public final int splashDuration;
    public final String splashSponsorImage;
    public final String splashSponsorLink;

    public SplashViewModel(int splashDuration, String splashSponsorImage, String splashSponsorLink) {
        this.splashDuration = splashDuration;
        this.splashSponsorImage = splashSponsorImage;
        this.splashSponsorLink = splashSponsorLink;
    }
}
