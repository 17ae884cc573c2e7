package zendesk.support;

/**
 * Stand-in for the Zendesk Support SDK's type of the same name (not served by the registry); only the
 * unused help-centre interfaces in src/main/java/zendesk name it.
 */
public class HelpCenterSettings {
}
