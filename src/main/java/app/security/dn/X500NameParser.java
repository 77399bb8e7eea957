/*
 * Tokenizes the RFC 2253 string form of an X500Principal: readHexByte decodes two hex digits,
 * readEscapedChar interprets a backslash escape, and nextKeyword reads an attribute type. State is
 * a cursor pos plus tokenStart and tokenEnd bounds, all indices into chars, which must be filled
 * with the name's characters before any method runs because the constructor does not set it.
 * Malformed input throws IllegalStateException whose message includes the whole name.
 */
package app.security.dn;

import android.support.v4.media.e_2;

import javax.security.auth.x500.X500Principal;

public final class X500NameParser {
    /**
     * Name in RFC 2253 form; appended to every error message.
     */
    public final String dn;
    public final int length;
    /**
     * Cursor into chars that each reading method advances past what it consumed.
     */
    public int pos;
    public int mark;
    /**
     * Exclusive end of the current keyword, set by nextKeyword before trailing spaces.
     */
    public int tokenEnd;
    /**
     * Start of the current keyword, moved forward by four when an "OID." prefix is dropped.
     */
    public int tokenStart;
    public char[] chars;

    public X500NameParser(X500Principal x500Principal) {
        this.dn = x500Principal.getName("RFC2253");
        this.length = this.dn.length();
    }

    // Decodes the two hex digits starting at index into one byte value
    public final int readHexByte(int index) {
        // Both digits must exist, so index + 1 has to be below length; pos is not moved here.
        int n = index + 1;
        if (n >= this.length) {
            StringBuilder sb = e_2.a("Malformed DN: ");
            sb.append(this.dn);
            throw new IllegalStateException(sb.toString());
        }
        int hi = 0;
        int lo = 0;
        // Accepts 0-9, a-f and A-F: 48, 97 and 65 are the codes of '0', 'a' and 'A', so 'a' minus
        // 87 and 'A' minus 55 both give 10.
        int hiChar = this.chars[index];
        if (hiChar >= 48 && hiChar <= 57) {
            hi = hiChar - 48;
        } else if (hiChar >= 97 && hiChar <= 102) {
            hi = hiChar - 87;
        } else {
            if (hiChar < 65 || hiChar > 70) {
                StringBuilder builder = e_2.a("Malformed DN: ");
                builder.append(this.dn);
                throw new IllegalStateException(builder.toString());
            }
            hi = hiChar - 55;
        }
        int loChar = this.chars[n];
        if (loChar >= 48 && loChar <= 57) {
            lo = loChar - 48;
        } else if (loChar >= 97 && loChar <= 102) {
            lo = loChar - 87;
        } else {
            if (loChar < 65 || loChar > 70) {
                StringBuilder sb = e_2.a("Malformed DN: ");
                sb.append(this.dn);
                throw new IllegalStateException(sb.toString());
            }
            lo = loChar - 55;
        }
        // High digit goes in the upper four bits: "3F" gives 3 * 16 + 15 = 63.
        return (hi << 4) + lo;
    }

    // Reads the character after a backslash: either a special character or a
    // hex-encoded UTF-8 sequence ('?' when the sequence is invalid)
    public final char readEscapedChar() {
        // Pre-increments pos to the character after the backslash; a backslash as the last
        // character of the name is an error.
        int first = ++this.pos;
        if (first == this.length) {
            StringBuilder sb = e_2.a("Unexpected end of DN: ");
            sb.append(this.dn);
            throw new IllegalStateException(sb.toString());
        } else {
            char fC = this.chars[first];
            // Space, %, backslash, _, ", # and the punctuation *, +, comma, ;, <, =, > are
            // returned as themselves; any other character must start a hex pair.
            if (fC != ' ' && fC != '%' && fC != '\\' && fC != '_' && fC != '"' && fC != '#') {
                switch (fC) {
                    case '*':
                    case '+':
                    case ',':
                        return this.chars[first];
                    default:
                        switch (fC) {
                            case ';':
                            case '<':
                            case '=':
                            case '>':
                                return this.chars[first];
                            default:
                                int value = this.readHexByte(first);
                                // pos now rests on the second hex digit, so the caller's next step
                                // moves past the whole escape.
                                this.pos++;
                                // Values below 128 are single-byte UTF-8, e.g. \41 gives 'A'.
                                if (value < 128) {
                                    return (char) value;
                                } else if (value >= 192 && value <= 247) {
                                    int count;
                                    // Keeps the payload bits of the lead byte, low 5, 4 or 3
                                    // depending on length: \C3 keeps 3 with one continuation byte.
                                    if (value <= 223) {
                                        value &= 31;
                                        count = 1;
                                    } else if (value <= 239) {
                                        count = 2;
                                        value &= 15;
                                    } else {
                                        count = 3;
                                        value &= 7;
                                    }
                                    for(int i = 0; i < count; ++i) {
                                        int nextPos = this.pos + 1;
                                        this.pos = nextPos;
                                        // Each continuation byte must be its own backslash escape;
                                        // anything else stops decoding with '?'.
                                        if (nextPos == this.length || this.chars[nextPos] != '\\') {
                                            return '?';
                                        }
                                        int nid = nextPos + 1;
                                        this.pos = nid;
                                        int b = this.readHexByte(nid);
                                        ++this.pos;
                                        // Continuation bytes must look like 10xxxxxx; their low
                                        // six bits are shifted in, so \C3\A9 gives (3 << 6) + 41 =
                                        // 233, which is 'é'.
                                        if ((b & 192) != 128) {
                                            return '?';
                                        }
                                        int low = b & 63;
                                        value = (value << 6) + low;
                                    }
                                    return (char) value;
                                } else {
                                    return '?';
                                }
                        }
                }
            }
            return this.chars[first];
        }
    }

    // Reads the next attribute type up to '=', dropping an "OID." prefix
    public final String nextKeyword() {
        // Skips leading spaces (code 32); if only spaces remain, returns null to signal that no
        // attribute is left.
        int current;
        int end;
        do {
            current = this.pos;
            end = this.length;
            if (current >= end) {
                break;
            }

            if (this.chars[current] != 32) {
                break;
            }

            ++current;
            this.pos = current;
        } while(current != end);

        if (current == end) {
            return null;
        } else {
            // The first non-space character is taken as part of the keyword without checking it,
            // even if it is '='.
            this.tokenStart = current++;
            this.pos = current;

            while(true) {
                current = this.pos;
                end = this.length;
                // Scans until '=' (61), a space or the end; reaching the end before '=' is an
                // error.
                if (current >= end || this.chars[current] == 61 || this.chars[current] == 32) {
                    if (current >= end) {
                        StringBuilder sb = e_2.a("Unexpected end of DN: ");
                        sb.append(this.dn);
                        throw new IllegalStateException(sb.toString());
                    }

                    // tokenEnd excludes trailing spaces: in "CN  =x" it points at the first space.
                    this.tokenEnd = current;
                    if (this.chars[current] == 32) {
                        // Only spaces may sit between keyword and '='; "C N=x" stops at 'N' and
                        // throws.
                        while(true) {
                            current = this.pos;
                            end = this.length;
                            if (current >= end || this.chars[current] == 61 || this.chars[current] != 32) {
                                if (this.chars[current] != 61 || current == end) {
                                    StringBuilder sb = e_2.a("Unexpected end of DN: ");
                                    sb.append(this.dn);
                                    throw new IllegalStateException(sb.toString());
                                }
                                break;
                            }

                            ++current;
                            this.pos = current;
                        }
                    }

                    // Steps over '=' and then over spaces, leaving pos on the value's first
                    // character.
                    ++this.pos;

                    while(true) {
                        current = this.pos;
                        if (current >= this.length || this.chars[current] != 32) {
                            int keywordEnd = this.tokenEnd;
                            int keywordStart = this.tokenStart;
                            if (keywordEnd - keywordStart > 4) {
                                char[] text = this.chars;
                                if (text[keywordStart + 3] == 46 && (text[keywordStart] == 79 || text[keywordStart] == 111) && (text[keywordStart + 1] == 73 || text[keywordStart + 1] == 105) && (text[keywordStart + 2] == 68 || text[keywordStart + 2] == 100)) {
                                    this.tokenStart = keywordStart + 4;
                                }
                            }

                            // Takes the keyword from tokenStart up to tokenEnd, leaving out any
                            // spaces before '='.
                            return new String(this.chars, this.tokenStart, keywordEnd - this.tokenStart);
                        }

                        ++current;
                        this.pos = current;
                    }
                }

                ++current;
                this.pos = current;
            }
        }
    }

}
