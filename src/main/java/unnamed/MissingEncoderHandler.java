/*
 * Fallback encoder that always fails: encode throws EncodingException naming the canonical class
 * of the object it was given and ignores the second argument.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

public final class MissingEncoderHandler implements ObjectEncoder
    {
        @Override
        public final void encode(final Object o, final Object o2) {
            final StringBuilder sb = new StringBuilder("Couldn't find encoder for type ");
            sb.append(o.getClass().getCanonicalName());
            throw new EncodingException(sb.toString());
        }
    }
