package flipboard.activities;

/**
 * The detail screen for single images and paid items. It is declared in the manifest to handle
 * orientation changes itself, so rotating the device does not recreate it.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
