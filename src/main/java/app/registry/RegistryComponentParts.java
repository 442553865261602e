/*
 * Encodes a MessagingClientEventExtension into bytes by writing it through the shared encoder in
 * ChipOwner into an in-memory stream, then returns the stream's contents.
 */
package app.registry;

/**
 * Out of the build for good: kind 13 of RegistryComponent, moved here unchanged. It copies
 * firebase-messaging's MessagingClientEventExtension.toByteArray, which encodes with the private static
 * encoder of the library's ProtoEncoderDoNotUse; no version of firebase-messaging opens it, and the
 * library encodes its own events. Nothing in the app constructs kind 13.
 */
final class RegistryComponentParts {

    public Object apply(Object object) throws IOException {
        switch (this.kind) {
            case 13: {
                MessagingClientEventExtension entity = (MessagingClientEventExtension) object;
                // getClass works as a null check, so a null event, or a null encoder below, throws
                // NullPointerException before any encoding.
                entity.getClass();
                // An IOException during encoding is swallowed, so the caller may get partial or
                // empty bytes with no error.
                AppContextHelper persistenceHelper = ChipOwner.encoder;
                persistenceHelper.getClass();
                // The stream grows as needed, so the returned array is exactly as long as what was
                // written.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    persistenceHelper.encode(entity, output);
                } catch (IOException e) {
                }
                return output.toByteArray();
            }
        }
    }
}
