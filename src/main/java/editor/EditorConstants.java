/*
 * Holds the intent extra name that carries the picture path into the editor.
 */
package editor;

/**
 * The extra under which the screens that open PhotoEditingClass pass the picture's path.
 */
public class EditorConstants {
    public static final String IMAGE_PATH = "imagePath";
}
