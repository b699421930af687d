/*
 * Tracks nested byte limits over a buffer range. BufferReader keeps the end of the readable window
 * in position and holds back the bytes beyond the current limit in sizeAfterLimit, so each
 * pushLimit can restore them before applying a new limit.
 */
package unnamed;

public abstract class CodedReader
{

    public static final class BufferReader
            extends CodedReader
    {


        public BufferReader(byte[] buffer, int off, int limit, boolean flag1)
        {
            // position starts at off + limit, the end of the given range, and bufferStart equals
            // initialPosition, so pushLimit computes newLimit = byteLimit.
            position = off + limit;
            this.bufferStart = off;
            this.initialPosition = off;
        }

        /**
         * Narrows the limit and returns the previous one. With off 0 and length 100, pushLimit(40)
         * returns Integer.MAX_VALUE and leaves position 40 with sizeAfterLimit 60; pushLimit(10)
         * then restores position to 100, cuts it to 10 with sizeAfterLimit 90, and returns 40. A
         * negative size, a negative newLimit or a limit past the current one throws
         * InvalidMessageException.
         */
        public final int pushLimit(int byteLimit)
                throws InvalidMessageException
        {
            if (byteLimit >= 0)
            {
                int newLimit = bufferStart - initialPosition + byteLimit;
                if (newLimit >= 0)
                {
                    int oldLimit = currentLimit;
                    if (newLimit <= oldLimit)
                    {
                        currentLimit = newLimit;
                        position = position + sizeAfterLimit;
                        int bufferEnd = position - initialPosition;
                        if (bufferEnd > currentLimit)
                        {
                            sizeAfterLimit = bufferEnd - currentLimit;
                            position = position - sizeAfterLimit;
                        } else
                        {
                            sizeAfterLimit = 0;
                        }
                        return oldLimit;
                    } else
                    {
                        throw new InvalidMessageException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.");
                    }
                } else
                {
                    throw new InvalidMessageException("Failed to parse the message.");
                }
            } else
            {
                throw new InvalidMessageException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
            }
        }

        public int sizeAfterLimit;
        /**
         * Integer.MAX_VALUE stands for no limit yet, so any first non-negative limit is accepted.
         */
        public int currentLimit = Integer.MAX_VALUE;
        public int position;

        public final int bufferStart;
        public final int initialPosition;
    }
}
