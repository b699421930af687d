/*
 * Turns host strings into one canonical form. A colon means IPv6: parseIpv6 fills sixteen bytes,
 * and canonicalHost prints them with the longest zero run compressed. Other hosts are converted to
 * IDN ASCII, lowercased and checked character by character. getIntProperty narrows
 * getLongProperty's range-checked system property reader, and toDebugString labels objects with
 * hexAddress. The static methods share no state, and the instance methods supply a Scheduler and
 * the current time.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.net.IDN;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;

/**
 * Library internals (okhttp3 host canonicalization and IPv6 parsing, kotlinx.coroutines debug strings,
 * job subscription and system properties, a Firebase Performance console URL, a Scheduler provider and
 * a wall clock) that stood merged into NetUtils. They are kept here, out of the build, so that NetUtils
 * holds the project's own helpers alone.
 */
public final class NetUtilsLibrary implements Provider, StackTraceCollapser{
	public static SharedState sharedState;

	/**
	 * Checks only the first var0 elements; the exception message gives the index of the first null
	 * one found.
	 */
	public static void checkElementsNonNull(int var0, Object[] var1) {
		int var2 = 0;

		while (var2 < var0) {
			if (var1[var2] == null) {
				throw new NullPointerException(new StringBuilder(20).append("at index ").append(var2).toString());
			}

			++var2;
		}

	}

	/**
	 * Parses input between pos and limit into sixteen bytes, or returns null when the text is
	 * malformed. Trace "1::2": group 1 fills bytes 0–1, "::" sets compress to 4, and group 2 fills
	 * bytes 4–5, so b is 6. The end step moves bytes 4–5 to 14–15 and zeroes bytes 4 to 13.
	 */
	public static final InetAddress parseIpv6(int pos, int limit, String input) {
		try {
			byte[] address = new byte[16];
			int b = 0;
			int compress = -1;
			int groupOffset = -1;

			while (pos < limit) {
				// Sixteen bytes are already filled, so another group is one too many.
				if (b == 16) {
					return null;
				}

				int afterDoubleColon = pos + 2;
				if (afterDoubleColon <= limit && StringUtils2.regionMatchesAt(input, "::", pos, false)) {
					// A second "::" is rejected because its zero run would be ambiguous.
					if (compress != -1) {
						return null;
					}

					b += 2;
					compress = b;
					// A trailing "::" leaves nothing to parse, so the zero fill below does the
					// rest.
					if (afterDoubleColon == limit) {
						break;
					}
					groupOffset = afterDoubleColon;
				} else {
					if (b != 0) {
						if (!StringUtils2.regionMatchesAt(input, ":", pos, false)) {
							if (StringUtils2.regionMatchesAt(input, ".", pos, false)) {
								// embedded IPv4 address in the last four bytes
								int addressOffset;
								// The dotted part was first read as a hex group, so writing
								// restarts at that group's two bytes and at its text
								// (groupOffset).
								int ipv4Start = addressOffset = b - 2;
								int digitEnd;
								for (; groupOffset < limit; groupOffset = digitEnd) {
									if (addressOffset == 16) {
										return null;
									}

									if (addressOffset != ipv4Start) {
										if (input.charAt(groupOffset) != '.') {
											return null;
										}
										groupOffset++;
									}

									int octet = 0;
									for (digitEnd = groupOffset; digitEnd < limit; digitEnd++) {
										char c = input.charAt(digitEnd);
										if (Intrinsics.compare(c, 48) < 0 || Intrinsics.compare(c, 57) > 0) {
											break;
										}

										// A digit after a leading zero means a leading zero, as in
										// "01", which is refused.
										if (octet == 0 && groupOffset != digitEnd) {
											return null;
										}

										octet = octet * 10 + c - 48;
										if (octet > 255) {
											return null;
										}
									}

									if (digitEnd - groupOffset == 0) {
										return null;
									}

									address[addressOffset] = (byte) octet;
									addressOffset++;
								}

								// Exactly four octets must have been written, that is, b - 2
								// through b + 1.
								if (addressOffset == b + 2) {
									b += 2;
									break;
								}
							}
							return null;
						}
						pos++;
					}
					groupOffset = pos;
				}

				int value = 0;
				for (pos = groupOffset; pos < limit; pos++) {
					int digit = Resources2.parseHexDigit(input.charAt(pos));
					if (digit == -1) {
						break;
					}
					value = (value << 4) + digit;
				}

				int groupLength = pos - groupOffset;
				// An empty group, or one longer than four hex digits, can't form a 16-bit value.
				if (groupLength == 0 || groupLength > 4) {
					return null;
				}

				int next = b + 1;
				address[b] = (byte) (0xff & value >>> 8);
				b += 2;
				address[next] = (byte) (value & 0xff);
			}

			// Fewer than sixteen bytes are valid only with "::". The groups after it slide to the
			// end, and the gap is zero-filled.
			if (b != 16) {
				if (compress == -1) {
					return null;
				}

				int compressedLength = b - compress;
				System.arraycopy(address, compress, address, 16 - compressedLength, compressedLength);
				Arrays.fill(address, compress, 16 - b + compress, (byte) 0);
			}

			return InetAddress.getByAddress(address);
		} catch (Throwable thrown) {
			// Any failure, including an UnknownHostException from getByAddress, is rethrown
			// unchanged without being declared.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Uses the identity hash, so an overridden hashCode doesn't change the label.
	 */
	public static final String hexAddress(Object value) {
		return Integer.toHexString(System.identityHashCode(value));
	}

	public static String firebasePerformanceUrl(String var0, String var1) {
		return "https://console.firebase.google.com/project/" + var0 + "/performance/app/android:" + var1;
	}

	public static int getIntProperty(int defaultValue, int flags,String key) {
		// Bit 8 of flags widens the upper bound to Integer.MAX_VALUE; otherwise the smaller bound
		// applies. The minimum is always 1.
		return (int)getLongProperty(defaultValue, 1L, (flags & 8) != 0 ? Integer.MAX_VALUE : 2097150, key);
	}
	public static final String canonicalHost(String var0) {
		boolean hasColon = StringUtils3.contains(var0, ":");
		int longestRunOffset = -1;
		int i = 0;
		if (hasColon) {
			InetAddress inetAddress;
			if (var0.startsWith("[") && StringUtils2.endsWithSuffix(var0, "]", false)) {
				inetAddress = parseIpv6(1, var0.length() - 1, var0);
			} else {
				inetAddress = parseIpv6(0, var0.length(), var0);
			}
			if (inetAddress != null) {
				byte[] address = inetAddress.getAddress();
				if (address.length == 16) {
					int longestRunLength = 0;
					int runEnd;
					// Finds the longest run of zero groups of at least two groups (four bytes).
					// Because of the strict >, a tie keeps the first run. For example,
					// 2001:db8:0:0:1:0:0:1 becomes 2001:db8::1:0:0:1.
					for (int runStart = 0; runStart < address.length; runStart = runEnd + 2) {
						for (runEnd = runStart; runEnd < 16 && address[runEnd] == 0 && address[runEnd + 1] == 0; runEnd += 2) {
						}

						int runLength = runEnd - runStart;
						if (runLength > longestRunLength && runLength >= 4) {
							longestRunOffset = runStart;
							longestRunLength = runLength;
						}
					}

					Buffer3 result = new Buffer3();

					while (i < address.length) {
						if (i == longestRunOffset) {
							result.writeByte(58);
							i += longestRunLength;
							// A run that reaches the end needs a second separator, so the output
							// ends in "::".
							if (i == 16) {
								result.writeByte(58);
							}
							continue;
						}
						if (i > 0) {
							result.writeByte(58);
						}

						byte high = address[i];
						String hexDigits = Resources2.hexDigits;
						long group = (high & 0xff) << 8 | address[i + 1] & 0xff;
						if (group == 0L) {
							result.writeByte(48);
						} else {
							// number of hex digits needed for the group
							long bits = group >>> 1 | group;
							bits = bits | bits >>> 2;
							bits = bits | bits >>> 4;
							bits = bits | bits >>> 8;
							bits = bits | bits >>> 16;
							bits = bits | bits >>> 32;
							bits = bits - (bits >>> 1 & 0x5555555555555555L);
							bits = (bits >>> 2 & 0x3333333333333333L) + (bits & 0x3333333333333333L);
							bits = (bits >>> 4) + bits & 0xf0f0f0f0f0f0f0fL;
							bits = bits + (bits >>> 8);
							bits = bits + (bits >>> 16);
							int size = (int) (((bits & 0x3fL) + (bits >>> 32 & 0x3fL) + 3L) / 4L);
							BufferSegment tail = result.reserve(size);
							byte[] data = tail.data;
							int initialPos = tail.pos;

							// Writes the digits from the last one back to the first, taking the
							// low nibble each time.
							for (int j = initialPos + size - 1; j >= initialPos; j--) {
								data[j] = HexDigits.chars[(int) (group & 0xfL)];
								group >>>= 4;
							}

							tail.pos += size;
							result.size += (long) size;
						}
						i += 2;
					}

					return result.readString(result.size, TextCharsets.defaultCharset);
				}
				// A 16-byte IPv4-mapped address comes back from getByAddress as a 4-byte
				// Inet4Address, which is printed in dotted form.
				if (address.length != 4) {
					throw new AssertionError("Invalid IPv6 address: '" + var0 + "'");
				}
				return inetAddress.getHostAddress();
			}
		} else {
			try {
				String ascii = IDN.toASCII(var0);
				Locale locale = Locale.US;
				String lower = ascii.toLowerCase(locale);
				if (lower.length() != 0) {
					int length = lower.length();
					for (int index = 0; index < length; index++) {
						char c = lower.charAt(index);
						// Control characters, non-ASCII characters, and characters that
						// indexOfChar finds in the listed set all make the host invalid.
						if (Intrinsics.compare(c, 31) <= 0 || Intrinsics.compare(c, 127) >= 0
								|| StringUtils3.indexOfChar(" #%/:?@[\\]", c, 0, 6) != -1) {
							return null;
						}
					}
					return lower;
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return null;
	}

	public static final String toDebugString(ContinuationRef continuation) {
		if (continuation instanceof DispatchedRef) {
			return ((DispatchedRef) continuation).toString();
		}
		Object result;
		try {
			// If toString throws, the failure is captured and the class name is used instead.
			result = continuation + "@" + hexAddress(continuation);
		} catch (Throwable e) {
			result = new ResultBox.Failure(e);
		}
		return (String) (ResultBox.exceptionOrNull(result) != null
				? continuation.getClass().getName() + "@" + hexAddress(continuation) : result);
	}

	public static final CompletionHandle subscribe(JobLike var0, boolean var1, JobSupportNode var2) {
		// A PipelineView subscribes directly; other jobs get the node's invoke method wrapped as a
		// completion handler.
		if (var0 instanceof PipelineView) {
			return ((PipelineView) var0).subscribeHandle(var1, var2);
		}
		return var0.invokeOnCompletion(var2.isCompleted(), var1,
				new InvokeHandler(1, var2, JobSupportNode.class, "invoke", "invoke(Ljava/lang/Throwable;)V", 0));
	}

	public static final long getLongProperty(long defaultValue,long min,long max,String key) {
		int version = SystemInfo.version;
		String value = null;
		try {
			// A SecurityException leaves value null, so the default is used. The default is not
			// range-checked.
			value = System.getProperty(key);
		} catch (SecurityException e) {
		}

		if (value == null) {
			return defaultValue;
		}

		Long longVal = NumberParser.parseLong(value);

		if (longVal == null) {
			StringBuilder sb = new StringBuilder();

			sb.append("System property '");
			sb.append(key);
			sb.append("' has unrecognized value '");
			sb.append(value);
			sb.append("'");

			String message = sb.toString();
			// A value that can't be parsed fails loudly instead of falling back to the default.
			throw new IllegalStateException(message.toString());
		} else {
			long longValue = longVal.longValue();

			if ((min <= longValue) && (longValue <= max) ) {
				return longValue;
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("System property '");
				sb.append(key);
				sb.append("' should be in range ");
				sb.append(min);
				sb.append("..");
				sb.append(max);
				sb.append(", but is '");
				sb.append(longValue);
				sb.append("'");

				String message = sb.toString();
				throw new IllegalStateException(message.toString());
			}

		}
	}

	@Override
	public Object get() {
		Scheduler scheduler = Scheduler.getInstance();
		NullChecks.checkNotNull(scheduler);
		return scheduler;
	}
	@Override
	public long now(){
		return System.currentTimeMillis();
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Calls infer T as an unchecked type, so the cast passes the checked exception through.
		// The RuntimeException return type lets callers write throw, which ends the branch.
		throw (T) thrown;
	}
}
