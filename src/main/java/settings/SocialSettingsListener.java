package settings;

/**
 * The screen that hosts the social network settings.
 */
public interface SocialSettingsListener {
}
