/*
 * Applies one fixed Boolean circuit to the integer fields of a shared CipherState, using only AND,
 * AND NOT, OR and XOR, so each bit position of every field is computed on its own and one call
 * works on as many parallel lanes as the fields have bits. process runs a single straight-line
 * sequence with no loops or branches. Many fields serve as scratch registers that are written,
 * read and overwritten inside that sequence, while others absorb a computed term by XOR with their
 * own earlier value. The statement order is therefore the data flow: each read sees the latest
 * write to that field, and reordering changes the results.
 */
package unnamed;

/**
 * One bitsliced round step that updates the shared cipher state in place.
 * The buffer arguments are not read or written.
 */
final class SboxBitsliceRound implements BlockRoundFunction {
    /**
     * This is the caller's object, and process writes into it, so every holder of the same
     * CipherState sees the new values.
     */
    private final CipherState state;

    /**
     * Only the reference is stored, so the round updates the caller's state directly. A null state
     * is accepted here and fails only when process first reads a field.
     */
    private SboxBitsliceRound(CipherState state) {
        this.state = state;
    }

    SboxBitsliceRound(CipherState state, byte unused) {
        this(state);
    }

    /**
     * Every call performs the same sequence of field reads and writes whatever the state holds.
     * Each statement sees the values left by the statements before it, not the values at entry. No
     * lock is taken, so two calls on one CipherState must not overlap, and a second call starts
     * from the results of the first.
     */
    @Override
    public final void process(byte[] input, byte[] output) {
        // s118 is scratch here: it holds s29 AND NOT s45 only until the next statement folds it
        // into s149. With s29 = 0b1100 and s45 = 0b1010 it holds 0b0100, so only that bit of s149
        // flips.
        state.s118 = state.s29 & ~state.s45;
        state.s149 = state.s118 ^ state.s149;

        // s118 is reused only after s149 has taken its first value; moving this pair above the
        // s149 update would fold the wrong term into s149.
        state.s118 = state.s53 | state.s45;
        state.s118 = state.s103 ^ state.s118;

        // s88 holds s45 XOR s29 and feeds both s141 and s77 before it is rewritten much later; s77
        // keeps the bits of that XOR where s53 is clear.
        state.s88 = state.s45 ^ state.s29;
        state.s141 = state.s88 ^ state.s53;
        state.s77 = state.s88 & ~state.s53;

        // The two s140 steps reduce to s139 AND s53, because XOR-ing x with x AND NOT y leaves x
        // AND y. With s139 = 0b0110 and s53 = 0b0011, the first step gives 0b0100 and the XOR
        // gives 0b0010.
        state.s139 = state.s45 & state.s29;
        state.s140 = state.s139 & ~state.s53;
        state.s140 = state.s139 ^ state.s140;

        // s159 and s112 start from the same s53 OR s139; s159 is then mixed with s103, while s112
        // keeps the plain OR until s37 is folded in.
        state.s159 = state.s53 | state.s139;
        state.s159 = state.s103 ^ state.s159;

        state.s112 = state.s53 | state.s139;

        // Since s139 is s45 AND s29, s104 equals s29 AND NOT s45; s67 derives from it, and s104
        // itself is read again when s98 is built.
        state.s104 = state.s29 & ~state.s139;
        state.s67 = state.s53 | state.s104;
        state.s67 = state.s103 ^ state.s67;

        state.s164 = state.s139 & ~state.s53;
        state.s164 = state.s45 ^ state.s164;

        state.s129 = state.s139 & ~state.s53;
        state.s129 = state.s29 ^ state.s129;

        // A second group of inputs starts here. s72 is built, overwritten and rebuilt several
        // times as scratch, so each reader of s72 must sit between the write it expects and the
        // next one.
        state.s82 = state.s82 & ~state.s34;
        state.s82 = state.s99 ^ state.s82;

        state.s72 = state.s34 | state.s72;
        state.s72 = state.s100 ^ state.s72;

        state.s72 = state.s50 & ~state.s72;
        state.s72 = state.s82 ^ state.s72;

        // The earlier content of s7 survives this XOR, so a bit of s7 flips exactly where s72 is
        // one.
        state.s7 = state.s72 ^ state.s7;

        // A chain of XOR folds starts from s2 XOR (s26 AND s34): each of s133, s73, s85 and s25
        // absorbs the field changed just before it, so s25 ends up carrying all of them. Swapping
        // any two of these statements changes which values propagate.
        state.s72 = state.s26 & state.s34;
        state.s72 = state.s2 ^ state.s72;

        state.s133 = state.s72 ^ state.s133;

        state.s73 = state.s133 ^ state.s73;

        state.s85 = state.s73 ^ state.s85;

        state.s25 = state.s85 ^ state.s25;

        // s85, s73 and s133 are reused as scratch for combinations of s25 and s17; their previous
        // values were consumed by the chain above.
        state.s85 = state.s17 & ~state.s25;

        state.s73 = state.s25 | state.s17;

        // The OR followed by XOR with s17 leaves s25 AND NOT s17: for s25 = 0b1010 and s17 =
        // 0b0110 the OR is 0b1110 and the XOR 0b1000. s133 then keeps the s33 bits outside that
        // value and drops any bit set in s9.
        state.s133 = state.s25 | state.s17;
        state.s133 = state.s17 ^ state.s133;
        state.s133 = state.s33 & ~state.s133;
        state.s133 = state.s133 & ~state.s9;

        state.s106 = state.s25 | state.s106;

        // s117 drops its bits set in s34, absorbs s155, and the result passes through s132 into
        // s57; s132 is reassigned to s57 AND s41 only after s57 has absorbed its old value.
        state.s117 = state.s117 & ~state.s34;
        state.s117 = state.s155 ^ state.s117;

        state.s132 = state.s117 ^ state.s132;

        state.s57 = state.s132 ^ state.s57;

        state.s132 = state.s57 & state.s41;

        // s147 takes the new s132, is widened by s3 and then XOR-ed with s57, so at every bit set
        // in s3 the result is NOT s57 regardless of the other terms.
        state.s147 = state.s132 ^ state.s147;
        state.s147 = state.s147 | state.s3;
        state.s147 = state.s57 ^ state.s147;

        // Equals s132 AND NOT s33, since XOR of x with x AND y clears the bits x shares with y.
        state.s117 = state.s33 & state.s132;
        state.s117 = state.s132 ^ state.s117;

        state.s102 = state.s117 ^ state.s102;
        state.s102 = state.s25 | state.s102;

        // s155 and the first s72 step compute the same s33 AND NOT s117; s155 keeps it, while s72
        // becomes s3 AND NOT that value.
        state.s117 = state.s41 & ~state.s132;

        state.s155 = state.s33 & ~state.s117;

        state.s72 = state.s33 & ~state.s117;
        state.s72 = state.s3 & ~state.s72;

        state.s82 = state.s117 ^ state.s33;
        state.s100 = state.s41 & ~state.s57;
        state.s100 = state.s33 & state.s100;
        state.s99 = state.s3 & ~state.s100;
        // s74 is widened by s3 and s25, XOR-ed back with s119 and widened by s49, so every bit set
        // in s49 ends as one in s74. s119 is overwritten with s33 AND s57 only after this.
        state.s119 = state.s57 ^ state.s119;
        state.s74 = state.s119 | state.s3;
        state.s74 = state.s25 | state.s74;
        state.s74 = state.s119 ^ state.s74;
        state.s74 = state.s49 | state.s74;
        state.s119 = state.s33 & state.s57;
        state.s56 = state.s119 & ~state.s3;
        state.s124 = state.s57 & ~state.s41;
        state.s154 = state.s124 ^ state.s154;
        state.s124 = state.s3 & state.s154;
        state.s124 = state.s25 | state.s124;
        // s138 holds s57 OR s41 and is folded into both s66 and s99; s72 and s66 are redefined
        // right after, once s102 and s99 have taken their previous values.
        state.s138 = state.s57 | state.s41;
        state.s66 = state.s138 ^ state.s66;
        state.s72 = state.s66 ^ state.s72;
        state.s102 = state.s72 ^ state.s102;
        state.s99 = state.s138 ^ state.s99;
        state.s99 = state.s99 & ~state.s25;
        state.s72 = state.s3 & ~state.s57;
        state.s66 = state.s57 ^ state.s41;
        // s81 alternately takes a new term and masks or widens, ending with OR s49, XOR s102 and a
        // fold into s105. At a bit set in s49 the OR forces a one, so s105 is XOR-ed there with
        // NOT s102.
        state.s81 = state.s33 & state.s66;
        state.s81 = state.s117 ^ state.s81;
        state.s81 = state.s3 & ~state.s81;
        state.s81 = state.s119 ^ state.s81;
        state.s81 = state.s81 & ~state.s25;
        state.s81 = state.s56 ^ state.s81;
        state.s81 = state.s49 | state.s81;
        state.s81 = state.s102 ^ state.s81;
        state.s105 = state.s81 ^ state.s105;
        state.s143 = state.s66 ^ state.s143;
        state.s143 = state.s143 ^ state.s3;
        // s155 is rebuilt three times from s66, s3, s82 and s132; the first result goes into s106
        // and the second into s99, so each rebuild must follow the fold that consumes the one
        // before it.
        state.s155 = state.s66 ^ state.s155;
        state.s155 = state.s155 & ~state.s3;
        state.s155 = state.s82 ^ state.s155;
        state.s106 = state.s155 ^ state.s106;
        state.s155 = state.s3 & state.s66;
        state.s155 = state.s82 ^ state.s155;
        state.s99 = state.s155 ^ state.s99;
        // The third s155 completes s124, which is cleared wherever s49 is set, mixed with s106 and
        // folded into s0; at bits where s49 is one, s0 therefore absorbs s106 alone.
        state.s155 = state.s33 & state.s66;
        state.s155 = state.s132 ^ state.s155;
        state.s155 = state.s155 | state.s3;
        state.s155 = state.s154 ^ state.s155;
        state.s124 = state.s155 ^ state.s124;
        state.s124 = state.s124 & ~state.s49;
        state.s124 = state.s106 ^ state.s124;
        state.s0 = state.s124 ^ state.s0;
        // s124 is reused for a fresh chain over s33, s66, s138, s3, s100, s25 and s143; the result
        // absorbs the pending s74 and then flips bits of s14.
        state.s124 = state.s33 & ~state.s66;
        state.s124 = state.s138 ^ state.s124;
        state.s124 = state.s124 | state.s3;
        state.s124 = state.s100 ^ state.s124;
        state.s124 = state.s124 & ~state.s25;
        state.s124 = state.s143 ^ state.s124;
        state.s74 = state.s124 ^ state.s74;
        state.s14 = state.s74 ^ state.s14;
        // s72 here continues from s3 AND NOT s57 and ends folded into s36. s72 is then reused as
        // s6 OR s36, which must follow the fold since it reads the updated s36.
        state.s144 = state.s66 ^ state.s144;
        state.s72 = state.s144 ^ state.s72;
        state.s72 = state.s25 | state.s72;
        state.s72 = state.s147 ^ state.s72;
        state.s72 = state.s72 | state.s49;
        state.s72 = state.s99 ^ state.s72;
        state.s36 = state.s72 ^ state.s36;
        state.s72 = state.s6 | state.s36;
        // s59 combines s130 and s18 and is folded into s48; the s48 value set here is read by many
        // updates below until s48 is rewritten from s78 and s69.
        state.s59 = state.s130 | state.s59;
        state.s59 = state.s18 ^ state.s59;
        state.s48 = state.s59 ^ state.s48;
        state.s70 = state.s70 & state.s48;
        state.s70 = state.s123 ^ state.s70;

        // s150, s131, s93, s107 and s115 share one shape: s48 AND NOT the old value, then an XOR
        // with another field. With s48 = 0b0011 and an old value of 0b0101 the first step gives
        // 0b0010.
        state.s150 = state.s48 & ~state.s150;
        state.s150 = state.s122 ^ state.s150;
        state.s150 = state.s150 & ~state.s86;

        state.s131 = state.s48 & ~state.s131;
        state.s131 = state.s153 ^ state.s131;

        state.s93 = state.s48 & ~state.s93;
        state.s93 = state.s114 ^ state.s93;
        // s93 is widened by s86, mixed with s70 and folded into s37; most statements up to the s2
        // update read this new s37.
        state.s93 = state.s86 | state.s93;
        state.s93 = state.s70 ^ state.s93;
        state.s37 = state.s93 ^ state.s37;
        // s93 is reused for s7 AND NOT (s157 XOR (s37 OR s103)); it reads s157 and s103 before
        // either is reassigned below.
        state.s93 = state.s37 | state.s103;
        state.s93 = state.s157 ^ state.s93;
        state.s93 = state.s7 & ~state.s93;
        // s141, built near the top from s88 and s53, now absorbs s37 and is held until it
        // completes s140; it is later reused as scratch for s135 AND NOT s2.
        state.s141 = state.s141 ^ state.s37;
        state.s157 = state.s37 & ~state.s146;
        state.s157 = state.s140 ^ state.s157;
        state.s70 = state.s157 & state.s7;
        // s70 reduces to s157 AND NOT s7, because XOR-ing x with x AND y clears the bits shared
        // with y; s61 then keeps its bits outside that value.
        state.s70 = state.s157 ^ state.s70;
        state.s70 = state.s61 & ~state.s70;
        state.s112 = state.s37 | state.s112;
        state.s112 = state.s77 ^ state.s112;
        state.s112 = state.s7 & state.s112;
        // s159 and s118 continue from values set near the top of the method; s146 and s89 are read
        // here while they still hold their input values, since both are reassigned further down.
        state.s159 = state.s159 & ~state.s37;
        state.s159 = state.s89 ^ state.s159;
        state.s159 = state.s7 & ~state.s159;
        state.s118 = state.s37 & ~state.s118;
        state.s118 = state.s146 ^ state.s118;
        state.s159 = state.s118 ^ state.s159;
        state.s158 = state.s158 & ~state.s37;
        state.s158 = state.s53 ^ state.s158;
        state.s93 = state.s158 ^ state.s93;
        state.s93 = state.s61 & state.s93;
        // The early s140, s139 AND s53, is consumed here: it drops its s37 bits, absorbs s139, is
        // limited by s7, absorbs s141 and then joins s93, which flips bits of s2.
        state.s140 = state.s140 & ~state.s37;
        state.s140 = state.s139 ^ state.s140;
        state.s140 = state.s7 & ~state.s140;
        state.s140 = state.s141 ^ state.s140;
        state.s93 = state.s140 ^ state.s93;
        state.s2 = state.s93 ^ state.s2;
        // s93, s140 and s158 all start from the same s135 OR s2 and change differently later. s118
        // reduces to s2 AND NOT s135: with s2 = 0b1100 and s135 = 0b1010 the OR is 0b1110 and XOR
        // with s135 leaves 0b0100.
        state.s93 = state.s135 | state.s2;
        state.s140 = state.s135 | state.s2;
        state.s141 = state.s135 & ~state.s2;
        state.s158 = state.s135 | state.s2;
        state.s118 = state.s2 | state.s135;
        state.s118 = state.s135 ^ state.s118;
        // s103 takes its input value widened by s37, and s112 absorbs the new s67 before s67 is
        // reused as s21 AND NOT s37.
        state.s103 = state.s37 | state.s103;
        state.s103 = state.s149 ^ state.s103;
        state.s67 = state.s37 | state.s67;
        state.s67 = state.s146 ^ state.s67;
        state.s112 = state.s67 ^ state.s112;
        state.s67 = state.s21 & ~state.s37;
        state.s146 = state.s146 & ~state.s37;
        state.s146 = state.s164 ^ state.s146;
        // s164 and s89 share the start s37 OR s5. Dropping the s5 bits from s164 leaves s37 AND
        // NOT s5, which s149 absorbs before s29 keeps its bits outside the result.
        state.s164 = state.s37 | state.s5;
        state.s149 = state.s21 & state.s164;
        state.s89 = state.s21 & state.s164;
        state.s164 = state.s164 & ~state.s5;
        state.s149 = state.s164 ^ state.s149;
        state.s149 = state.s29 & ~state.s149;
        state.s164 = state.s21 & ~state.s37;
        state.s157 = state.s21 & state.s37;
        state.s114 = state.s5 & ~state.s37;
        state.s89 = state.s114 ^ state.s89;
        state.s101 = state.s89 ^ state.s101;
        state.s101 = state.s84 & state.s101;
        state.s114 = state.s21 & state.s114;
        state.s114 = state.s5 ^ state.s114;
        // s89 is redefined as s37 AND s5. s153 must read s101 for its OR with s121 before s101 is
        // limited to the s121 bits on the following step.
        state.s89 = state.s37 & state.s5;
        state.s157 = state.s89 ^ state.s157;
        state.s157 = state.s29 & ~state.s157;
        state.s157 = state.s114 ^ state.s157;
        state.s153 = state.s21 & state.s89;
        state.s153 = state.s29 & ~state.s153;
        state.s153 = state.s120 ^ state.s153;
        state.s101 = state.s153 ^ state.s101;
        state.s153 = state.s101 | state.s121;
        state.s101 = state.s121 & state.s101;
        state.s120 = state.s21 & ~state.s89;
        state.s120 = state.s29 & ~state.s120;
        state.s122 = state.s21 & ~state.s89;
        state.s122 = state.s37 ^ state.s122;
        state.s96 = state.s122 ^ state.s96;
        state.s96 = state.s84 & ~state.s96;
        // s164 is read twice here, once into s122 and once into itself, both masked by s29. Since
        // s89 is s37 AND s5, the later s5 AND NOT s89 leaves s5 AND NOT s37.
        state.s164 = state.s89 ^ state.s164;
        state.s122 = state.s29 & state.s164;
        state.s122 = state.s114 ^ state.s122;
        state.s122 = state.s84 & ~state.s122;
        state.s164 = state.s29 & state.s164;
        state.s89 = state.s5 & ~state.s89;
        state.s67 = state.s89 ^ state.s67;
        state.s164 = state.s67 ^ state.s164;
        state.s164 = state.s84 & ~state.s164;
        state.s164 = state.s157 ^ state.s164;
        // s89 becomes s37 XOR (s21 AND NOT s89) and flows through s149 into s96. s149 is then
        // rebuilt from s96, s121, s164 and s48 rather than from itself, and s158 keeps the s149
        // bits outside the s135 OR s2 value it held.
        state.s89 = state.s21 & ~state.s89;
        state.s89 = state.s37 ^ state.s89;
        state.s149 = state.s89 ^ state.s149;
        state.s96 = state.s149 ^ state.s96;
        state.s149 = state.s96 | state.s121;
        state.s149 = state.s164 ^ state.s149;
        state.s149 = state.s149 ^ state.s48;
        state.s158 = state.s149 & ~state.s158;
        state.s96 = state.s121 & state.s96;
        state.s96 = state.s164 ^ state.s96;
        state.s34 = state.s96 ^ state.s34;
        state.s96 = state.s118 & ~state.s34;
        // s52 and s62 absorb values built from s120, s122, s101 and s153. s153 then becomes s62 OR
        // s0, since XOR of x with y AND NOT x is x OR y: with s62 = 0b0110 and s0 = 0b0011 this
        // gives 0b0111.
        state.s120 = state.s89 ^ state.s120;
        state.s122 = state.s120 ^ state.s122;
        state.s101 = state.s122 ^ state.s101;
        state.s52 = state.s101 ^ state.s52;
        state.s153 = state.s122 ^ state.s153;
        state.s62 = state.s153 ^ state.s62;
        state.s153 = state.s62 & ~state.s0;
        state.s153 = state.s0 ^ state.s153;
        state.s122 = state.s62 & state.s0;
        // s88 and s98 follow one shape: widened by s37, XOR with an earlier value, masked by s7
        // and mixed again. s88 flows through s70 into s22; s98 is limited by s61 and flows into
        // s4.
        state.s88 = state.s37 | state.s88;
        state.s88 = state.s129 ^ state.s88;
        state.s88 = state.s7 & ~state.s88;
        state.s88 = state.s146 ^ state.s88;
        state.s70 = state.s88 ^ state.s70;
        state.s22 = state.s70 ^ state.s22;
        state.s98 = state.s37 | state.s98;
        state.s98 = state.s77 ^ state.s98;
        state.s98 = state.s7 & ~state.s98;
        state.s98 = state.s104 ^ state.s98;
        state.s98 = state.s61 & ~state.s98;
        state.s98 = state.s112 ^ state.s98;
        state.s4 = state.s98 ^ state.s4;
        // s98 through s101 are combinations of the updated s4 and s20. s112 equals s20 AND NOT s4,
        // like s70, and s101 equals s4 AND NOT s20, like s104, because OR with s20 then AND NOT
        // s20 removes every s20 bit.
        state.s98 = state.s4 & state.s20;
        state.s112 = state.s20 & ~state.s98;
        state.s104 = state.s4 & ~state.s20;
        state.s77 = state.s104 & ~state.s36;
        state.s70 = state.s20 & ~state.s4;
        state.s88 = state.s36 & state.s70;
        state.s146 = state.s4 ^ state.s20;
        state.s129 = state.s20 | state.s4;
        state.s101 = state.s129 & ~state.s20;
        // s139 is rebuilt from its input value widened by s37, mixed with s113, s103 and s159 and
        // limited by s7 and s61 in between; the result flips bits of s16.
        state.s139 = state.s37 | state.s139;
        state.s139 = state.s113 ^ state.s139;
        state.s139 = state.s139 & state.s7;
        state.s139 = state.s103 ^ state.s139;
        state.s139 = state.s139 & state.s61;
        state.s139 = state.s159 ^ state.s139;
        state.s16 = state.s139 ^ state.s16;
        state.s107 = state.s48 & ~state.s107;
        state.s107 = state.s13 ^ state.s107;
        state.s107 = state.s86 | state.s107;
        state.s111 = state.s48 & state.s111;
        state.s111 = state.s110 ^ state.s111;
        state.s150 = state.s111 ^ state.s150;
        state.s15 = state.s150 ^ state.s15;
        // s151 reduces to (s15 OR s61) AND NOT s39, since s61 OR (s15 AND NOT s61) is s15 OR s61.
        // s110 reduces to s111 AND s39 before being limited to s31.
        state.s150 = state.s15 ^ state.s39;
        state.s111 = state.s150 & state.s31;
        state.s111 = state.s151 ^ state.s111;
        state.s71 = state.s111 ^ state.s71;
        state.s111 = state.s15 & ~state.s61;
        state.s151 = state.s61 | state.s111;
        state.s151 = state.s151 & ~state.s39;
        state.s110 = state.s111 & ~state.s39;
        state.s110 = state.s111 ^ state.s110;
        state.s110 = state.s110 & state.s31;
        state.s13 = state.s111 ^ state.s39;
        state.s13 = state.s31 & state.s13;
        state.s111 = state.s39 | state.s111;
        // s159 is set to s15 AND NOT s39 twice with nothing changing it between; the first copy
        // feeds s68 and the second is built on, so each use starts from the same value.
        state.s139 = state.s15 ^ state.s61;
        state.s136 = state.s139 ^ state.s136;
        state.s159 = state.s15 & ~state.s39;
        state.s68 = state.s159 ^ state.s68;
        state.s68 = state.s68 & ~state.s23;
        state.s159 = state.s15 & ~state.s39;
        state.s159 = state.s139 ^ state.s159;
        state.s159 = state.s159 & state.s31;
        state.s159 = state.s151 ^ state.s159;
        state.s159 = state.s23 | state.s159;
        // s151 becomes (s39 OR s61) AND NOT s15, since XOR with s15 removes the s15 bits from the
        // OR. s150 reduces to s61 AND s15 before being widened by s39.
        state.s151 = state.s15 | state.s61;
        state.s103 = state.s31 & ~state.s151;
        state.s103 = state.s150 ^ state.s103;
        state.s79 = state.s103 ^ state.s79;
        state.s151 = state.s39 | state.s151;
        state.s151 = state.s15 ^ state.s151;
        state.s103 = state.s61 & ~state.s15;
        state.s150 = state.s61 & ~state.s103;
        state.s150 = state.s39 | state.s150;
        state.s150 = state.s103 ^ state.s150;
        state.s150 = state.s31 & state.s150;
        state.s150 = state.s139 ^ state.s150;
        state.s160 = state.s150 ^ state.s160;
        // s76 combines s103, s23, s110, s7 and s79 and flips bits of s32; the following block
        // reads the new s32 together with s16 and s0.
        state.s76 = state.s103 ^ state.s76;
        state.s76 = state.s76 & ~state.s23;
        state.s76 = state.s110 ^ state.s76;
        state.s76 = state.s7 & ~state.s76;
        state.s76 = state.s79 ^ state.s76;
        state.s32 = state.s76 ^ state.s32;
        // s79 reduces to s32 AND s16 and s89 to s16 OR s32. With s32 = 0b1100 and s16 = 0b1010,
        // s76 is 0b0100 and s79 is 0b1000.
        state.s76 = state.s32 & ~state.s16;
        state.s79 = state.s32 & ~state.s76;
        state.s110 = state.s0 | state.s32;
        state.s150 = state.s32 & state.s16;
        state.s139 = state.s150 & state.s0;
        state.s113 = state.s16 | state.s32;
        state.s120 = state.s16 & ~state.s32;
        state.s89 = state.s120 | state.s32;
        state.s164 = state.s16 ^ state.s32;
        state.s157 = state.s0 | state.s164;
        // s103 is widened by s39 and passed through s13 and s142 into s50; s142 is then reused as
        // s15 AND s61, and s111 through s94 ends up flipping bits of s28.
        state.s103 = state.s39 | state.s103;
        state.s13 = state.s103 ^ state.s13;
        state.s142 = state.s13 ^ state.s142;
        state.s142 = state.s7 & state.s142;
        state.s142 = state.s160 ^ state.s142;
        state.s50 = state.s142 ^ state.s50;
        state.s142 = state.s15 & state.s61;
        state.s111 = state.s142 ^ state.s111;
        state.s111 = state.s31 | state.s111;
        state.s111 = state.s128 ^ state.s111;
        state.s94 = state.s111 ^ state.s94;
        state.s94 = state.s94 & state.s7;
        state.s94 = state.s71 ^ state.s94;
        state.s28 = state.s94 ^ state.s28;
        // s160 and s128 hold the same s6 AND NOT s28 AND NOT s36, and s13 and the first s128 step
        // both hold s6 AND NOT s28; later statements change each copy separately.
        state.s94 = state.s28 | state.s6;
        state.s94 = state.s36 & ~state.s94;
        state.s71 = state.s28 | state.s36;
        state.s111 = state.s28 | state.s6;
        state.s128 = state.s6 & ~state.s28;
        state.s160 = state.s128 & ~state.s36;
        state.s128 = state.s128 & ~state.s36;
        state.s13 = state.s6 & ~state.s28;
        // s142 loses its s39 bits and feeds s103 and s68; after its second rewrite it joins s159
        // and the sum flows into s54. s68 is then reused as s54 AND NOT s0.
        state.s142 = state.s142 & ~state.s39;
        state.s103 = state.s142 & state.s31;
        state.s103 = state.s136 ^ state.s103;
        state.s68 = state.s103 ^ state.s68;
        state.s68 = state.s7 & ~state.s68;
        state.s142 = state.s31 & ~state.s142;
        state.s142 = state.s151 ^ state.s142;
        state.s159 = state.s142 ^ state.s159;
        state.s68 = state.s159 ^ state.s68;
        state.s54 = state.s68 ^ state.s54;
        state.s68 = state.s54 & ~state.s0;
        // s115 and s107 carry their s48-based values into s19, and the block below builds many
        // scratch values from s19, limited by s11, s57 or s27.
        state.s115 = state.s48 & ~state.s115;
        state.s115 = state.s95 ^ state.s115;
        state.s107 = state.s115 ^ state.s107;
        state.s19 = state.s107 ^ state.s19;
        state.s107 = state.s3 & ~state.s19;
        state.s107 = state.s134 ^ state.s107;
        state.s107 = state.s107 & ~state.s11;
        state.s162 = state.s19 | state.s162;
        state.s162 = state.s91 ^ state.s162;
        state.s162 = state.s162 ^ state.s11;
        // s116, s91 and s134 are read here with their input values before being rewritten later in
        // this block; moving a rewrite above one of those reads would change the result.
        state.s115 = state.s92 & ~state.s19;
        state.s115 = state.s116 ^ state.s115;
        state.s95 = state.s19 | state.s91;
        state.s95 = state.s3 ^ state.s95;
        state.s108 = state.s95 ^ state.s108;
        state.s95 = state.s35 & ~state.s19;
        state.s95 = state.s92 ^ state.s95;
        state.s95 = state.s95 & state.s11;
        state.s159 = state.s19 | state.s35;
        state.s159 = state.s91 ^ state.s159;
        state.s159 = state.s11 | state.s159;
        state.s142 = state.s19 | state.s35;
        state.s151 = state.s116 ^ state.s19;
        state.s151 = state.s11 & ~state.s151;
        state.s151 = state.s142 ^ state.s151;
        state.s151 = state.s57 | state.s151;
        state.s142 = state.s3 & ~state.s19;
        state.s142 = state.s11 | state.s142;
        // s103 reduces to s134 AND s19, since XOR of x with x AND NOT y leaves x AND y; it feeds
        // s126, s107, s95 and s161 before being reused.
        state.s103 = state.s134 & ~state.s19;
        state.s103 = state.s134 ^ state.s103;
        state.s126 = state.s103 ^ state.s126;
        state.s126 = state.s57 | state.s126;
        state.s107 = state.s103 ^ state.s107;
        state.s107 = state.s57 | state.s107;
        // Bits set in s57 are cleared from s95 before the XOR with s19, then s27 keeps its bits
        // outside the result; the completed s95 absorbs s107 and flows into s38.
        state.s95 = state.s103 ^ state.s95;
        state.s95 = state.s95 & ~state.s57;
        state.s95 = state.s19 ^ state.s95;
        state.s95 = state.s27 & ~state.s95;
        state.s161 = state.s103 ^ state.s161;
        state.s103 = state.s11 | state.s19;
        state.s151 = state.s103 ^ state.s151;
        state.s151 = state.s27 & ~state.s151;
        state.s103 = state.s116 & ~state.s19;
        state.s103 = state.s35 ^ state.s103;
        state.s103 = state.s103 & state.s11;
        state.s103 = state.s35 ^ state.s103;
        state.s103 = state.s57 | state.s103;
        state.s136 = state.s19 | state.s91;
        state.s134 = state.s134 & ~state.s19;
        state.s134 = state.s92 ^ state.s134;
        state.s75 = state.s134 ^ state.s75;
        state.s75 = state.s75 & ~state.s57;
        state.s75 = state.s162 ^ state.s75;
        state.s162 = state.s125 & ~state.s19;
        state.s162 = state.s3 ^ state.s162;
        state.s162 = state.s162 & state.s11;
        state.s162 = state.s136 ^ state.s162;
        state.s126 = state.s162 ^ state.s126;
        state.s116 = state.s116 & ~state.s19;
        state.s116 = state.s91 ^ state.s116;
        state.s91 = state.s11 & ~state.s116;
        state.s91 = state.s115 ^ state.s91;
        state.s103 = state.s91 ^ state.s103;
        state.s151 = state.s103 ^ state.s151;
        state.s42 = state.s151 ^ state.s42;
        state.s142 = state.s116 ^ state.s142;
        state.s107 = state.s142 ^ state.s107;
        state.s95 = state.s107 ^ state.s95;
        state.s38 = state.s95 ^ state.s38;
        // s163 combines s19 and s125 and joins the pending s159; masking by s57 and s27 and adding
        // s161 and s126 gives the term that flips bits of s24.
        state.s163 = state.s19 | state.s163;
        state.s163 = state.s125 ^ state.s163;
        state.s159 = state.s163 ^ state.s159;
        state.s159 = state.s159 & ~state.s57;
        state.s159 = state.s161 ^ state.s159;
        state.s159 = state.s27 & ~state.s159;
        state.s159 = state.s126 ^ state.s159;
        state.s24 = state.s159 ^ state.s24;
        // s93 still holds s135 OR s2 from above, so it becomes (s2 OR s24) XOR (s135 OR s2) before
        // entering s158.
        state.s159 = state.s2 | state.s24;
        state.s93 = state.s159 ^ state.s93;
        state.s158 = state.s93 ^ state.s158;
        state.s158 = state.s32 & ~state.s158;
        state.s159 = state.s135 | state.s159;
        state.s159 = state.s149 | state.s159;
        state.s89 = state.s24 & state.s89;
        state.s89 = state.s32 ^ state.s89;
        state.s126 = state.s135 | state.s24;
        state.s161 = state.s24 & state.s120;
        // s125 holds s2 XOR s24 for several later terms. s91 reduces to s2 OR s24, because s2 AND
        // NOT s24 together with s24 covers every bit of either.
        state.s125 = state.s2 ^ state.s24;
        state.s95 = state.s149 | state.s125;
        state.s107 = state.s125 & ~state.s135;
        state.s107 = state.s2 ^ state.s107;
        state.s142 = state.s125 ^ state.s135;
        state.s116 = state.s125 & ~state.s135;
        state.s151 = state.s24 & state.s32;
        state.s151 = state.s0 | state.s151;
        state.s151 = state.s89 ^ state.s151;
        state.s89 = state.s2 & ~state.s24;
        state.s103 = state.s89 & ~state.s135;
        state.s103 = state.s103 & ~state.s149;
        state.s159 = state.s89 ^ state.s159;
        state.s159 = state.s32 & ~state.s159;
        state.s91 = state.s89 | state.s24;
        state.s115 = state.s91 ^ state.s135;
        state.s103 = state.s115 ^ state.s103;
        state.s89 = state.s89 & ~state.s149;
        state.s89 = state.s93 ^ state.s89;
        state.s89 = state.s32 & state.s89;
        state.s89 = state.s103 ^ state.s89;
        // s103 is s24 AND s2 here; s115 reduces to s103 AND s135 because XOR of x with x AND NOT
        // s135 keeps only the shared bits.
        state.s103 = state.s24 & state.s2;
        state.s93 = state.s103 & ~state.s149;
        state.s93 = state.s107 ^ state.s93;
        state.s93 = state.s32 & ~state.s93;
        state.s115 = state.s103 & ~state.s135;
        state.s115 = state.s103 ^ state.s115;
        state.s95 = state.s115 ^ state.s95;
        state.s95 = state.s32 & ~state.s95;
        state.s115 = state.s115 & ~state.s149;
        state.s115 = state.s126 ^ state.s115;
        state.s93 = state.s115 ^ state.s93;
        state.s103 = state.s149 | state.s103;
        state.s103 = state.s142 ^ state.s103;
        state.s159 = state.s103 ^ state.s159;
        state.s103 = state.s164 ^ state.s24;
        state.s142 = state.s24 & ~state.s120;
        state.s142 = state.s150 ^ state.s142;
        state.s115 = state.s24 & state.s150;
        state.s157 = state.s115 ^ state.s157;
        state.s115 = state.s24 & ~state.s135;
        // s140 absorbs s24 into its s135 OR s2 value and is read by s126 before being rebuilt;
        // s126 itself then reduces to s24 OR s164.
        state.s140 = state.s24 ^ state.s140;
        state.s126 = state.s149 & ~state.s140;
        state.s126 = state.s107 ^ state.s126;
        state.s95 = state.s126 ^ state.s95;
        state.s126 = state.s24 & ~state.s164;
        state.s126 = state.s164 ^ state.s126;
        state.s113 = state.s24 & ~state.s113;
        state.s113 = state.s120 ^ state.s113;
        // s162 reduces to s24 AND s2, because s24 AND NOT (s24 AND NOT s2) keeps the shared bits.
        state.s107 = state.s24 & ~state.s2;
        state.s162 = state.s24 & ~state.s107;
        state.s136 = state.s135 | state.s162;
        state.s136 = state.s125 ^ state.s136;
        state.s136 = state.s136 & ~state.s149;
        state.s136 = state.s140 ^ state.s136;
        state.s158 = state.s136 ^ state.s158;
        state.s116 = state.s162 ^ state.s116;
        state.s115 = state.s162 ^ state.s115;
        // s162 becomes s107 AND s135 and s140 becomes s135 AND NOT s107; s107 is rebuilt only once
        // both have read it.
        state.s162 = state.s107 & ~state.s135;
        state.s162 = state.s107 ^ state.s162;
        state.s136 = state.s32 & ~state.s162;
        state.s140 = state.s135 | state.s107;
        state.s140 = state.s107 ^ state.s140;
        state.s140 = state.s149 & ~state.s140;
        state.s140 = state.s125 ^ state.s140;
        state.s136 = state.s140 ^ state.s136;
        state.s140 = state.s149 | state.s107;
        state.s140 = state.s115 ^ state.s140;
        state.s140 = state.s32 & state.s140;
        state.s140 = state.s162 ^ state.s140;
        state.s107 = state.s135 | state.s107;
        state.s107 = state.s91 ^ state.s107;
        state.s107 = state.s149 | state.s107;
        state.s107 = state.s116 ^ state.s107;
        state.s107 = state.s107 ^ state.s32;
        // s116, s113, s79, s161, s120 and s150 are built from s24, s32 or s76 and then widened or
        // limited by s0; s161 reduces to s24 OR s32 before s164 reads it.
        state.s116 = state.s24 & ~state.s76;
        state.s116 = state.s79 ^ state.s116;
        state.s91 = state.s0 | state.s116;
        state.s91 = state.s113 ^ state.s91;
        state.s116 = state.s0 | state.s116;
        state.s116 = state.s76 ^ state.s116;
        state.s113 = state.s24 & ~state.s32;
        state.s113 = state.s120 ^ state.s113;
        state.s113 = state.s0 | state.s113;
        state.s113 = state.s142 ^ state.s113;
        state.s79 = state.s24 & ~state.s79;
        state.s79 = state.s164 ^ state.s79;
        state.s79 = state.s0 | state.s79;
        state.s79 = state.s161 ^ state.s79;
        state.s161 = state.s24 & ~state.s32;
        state.s161 = state.s32 ^ state.s161;
        state.s164 = state.s161 & ~state.s0;
        state.s164 = state.s24 ^ state.s164;
        state.s161 = state.s0 | state.s161;
        state.s76 = state.s24 & state.s76;
        state.s76 = state.s32 ^ state.s76;
        state.s161 = state.s76 ^ state.s161;
        state.s142 = state.s0 | state.s76;
        state.s142 = state.s103 ^ state.s142;
        state.s120 = state.s24 & ~state.s32;
        state.s120 = state.s0 | state.s120;
        state.s120 = state.s126 ^ state.s120;
        state.s150 = state.s24 & state.s150;
        state.s150 = state.s16 ^ state.s150;
        state.s150 = state.s0 & state.s150;
        state.s150 = state.s103 ^ state.s150;
        // s87 absorbs s163, is widened by s57, mixed with s108, limited by s27 and mixed with s75,
        // then flips bits of s44, which the next block combines with s6, s28 and s36.
        state.s87 = state.s163 ^ state.s87;
        state.s87 = state.s57 | state.s87;
        state.s87 = state.s108 ^ state.s87;
        state.s87 = state.s87 & state.s27;
        state.s87 = state.s75 ^ state.s87;
        state.s44 = state.s87 ^ state.s44;
        // s108 reduces to s75 AND s28, and s115 to s6 AND NOT s44, the value s75 held a few
        // statements earlier. s163 and the later s75 step hold the same masked value until s75
        // absorbs s111.
        state.s87 = state.s44 & ~state.s6;
        state.s75 = state.s6 & ~state.s44;
        state.s108 = state.s75 & ~state.s28;
        state.s108 = state.s75 ^ state.s108;
        state.s108 = state.s108 & ~state.s36;
        state.s75 = state.s75 & ~state.s28;
        state.s75 = state.s87 ^ state.s75;
        state.s163 = state.s75 & ~state.s36;
        state.s75 = state.s75 & ~state.s36;
        state.s103 = state.s44 ^ state.s6;
        state.s126 = state.s103 & ~state.s28;
        state.s162 = state.s44 & state.s6;
        state.s115 = state.s6 & ~state.s162;
        state.s71 = state.s115 ^ state.s71;
        state.s125 = state.s28 | state.s115;
        state.s125 = state.s87 ^ state.s125;
        state.s125 = state.s125 ^ state.s36;
        state.s111 = state.s115 ^ state.s111;
        state.s134 = state.s111 & ~state.s36;
        state.s75 = state.s111 ^ state.s75;
        state.s13 = state.s162 ^ state.s13;
        state.s160 = state.s13 ^ state.s160;
        state.s92 = state.s162 & ~state.s28;
        state.s92 = state.s92 & ~state.s36;
        state.s92 = state.s115 ^ state.s92;
        state.s115 = state.s28 | state.s162;

        // s123 reduces to s28 AND NOT s67 before the XOR with s36, where s67 is s6 OR s44. s87 is
        // later recomputed as s67 AND NOT s6, which equals its earlier s44 AND NOT s6.
        state.s67 = state.s6 | state.s44;
        state.s114 = state.s67 & ~state.s28;
        state.s123 = state.s28 | state.s67;
        state.s123 = state.s67 ^ state.s123;
        state.s123 = state.s123 ^ state.s36;
        state.s59 = state.s28 | state.s67;
        state.s59 = state.s87 ^ state.s59;
        state.s72 = state.s59 ^ state.s72;
        state.s59 = state.s67 & ~state.s28;
        state.s59 = state.s162 ^ state.s59;
        state.s59 = state.s59 & ~state.s36;
        state.s87 = state.s67 & ~state.s6;
        state.s163 = state.s87 ^ state.s163;
        state.s126 = state.s87 ^ state.s126;
        state.s128 = state.s126 ^ state.s128;
        state.s126 = state.s36 & ~state.s126;
        state.s126 = state.s111 ^ state.s126;
        state.s111 = state.s28 | state.s87;
        state.s111 = state.s162 ^ state.s111;
        state.s134 = state.s111 ^ state.s134;
        state.s114 = state.s87 ^ state.s114;
        state.s114 = state.s36 | state.s114;
        state.s114 = state.s13 ^ state.s114;
        state.s67 = state.s28 | state.s67;
        state.s67 = state.s103 ^ state.s67;
        state.s59 = state.s67 ^ state.s59;
        // s48 is rewritten from s78 and s69 and combined with s86 and s131 to flip bits of s1; the
        // next blocks combine the new s1 with s17, s25, s33, s9 and s63.
        state.s48 = state.s78 & state.s48;
        state.s48 = state.s69 ^ state.s48;
        state.s86 = state.s48 | state.s86;
        state.s86 = state.s131 ^ state.s86;
        state.s1 = state.s86 ^ state.s1;

        // s131 reduces to s17 AND NOT s1. s73 first absorbs s86 into its s25 OR s17 value and
        // joins s133; the second s73 then reduces to s86 AND s25.
        state.s86 = state.s17 & state.s1;
        state.s131 = state.s17 & ~state.s86;
        state.s131 = state.s25 | state.s131;
        state.s131 = state.s33 & state.s131;
        state.s73 = state.s86 ^ state.s73;
        state.s73 = state.s33 & ~state.s73;
        state.s133 = state.s73 ^ state.s133;
        state.s133 = state.s63 | state.s133;
        state.s73 = state.s86 & ~state.s25;
        state.s73 = state.s86 ^ state.s73;
        state.s86 = state.s33 & state.s73;
        state.s73 = state.s33 & ~state.s73;

        // s78 and s67 reduce to s25 AND NOT s48 and s48 AND s25. With s48 = 0b0110 and s25 =
        // 0b0011, s78 starts as 0b0001 and s67 as 0b0010.
        state.s48 = state.s1 ^ state.s17;
        state.s69 = state.s25 | state.s48;
        state.s78 = state.s25 | state.s48;
        state.s78 = state.s48 ^ state.s78;
        state.s78 = state.s33 & ~state.s78;
        state.s67 = state.s48 & ~state.s25;
        state.s67 = state.s48 ^ state.s67;
        state.s86 = state.s67 ^ state.s86;
        state.s131 = state.s67 ^ state.s131;
        // s85 still holds s17 AND NOT s25 and absorbs s48 before feeding s78, s131 and a later
        // copy of itself.
        state.s85 = state.s48 ^ state.s85;
        state.s78 = state.s85 ^ state.s78;
        state.s78 = state.s9 | state.s78;
        state.s78 = state.s131 ^ state.s78;
        state.s78 = state.s63 | state.s78;
        state.s131 = state.s33 & state.s85;
        state.s85 = state.s85 & ~state.s33;
        state.s48 = state.s25 | state.s48;
        state.s48 = state.s1 ^ state.s48;
        state.s67 = state.s1 & ~state.s17;
        state.s67 = state.s67 ^ state.s25;
        state.s85 = state.s67 ^ state.s85;
        state.s103 = state.s25 | state.s1;
        state.s103 = state.s33 & ~state.s103;
        state.s103 = state.s48 ^ state.s103;
        state.s103 = state.s103 & ~state.s9;
        state.s48 = state.s1 | state.s17;
        state.s13 = state.s33 & state.s48;
        state.s13 = state.s67 ^ state.s13;
        state.s103 = state.s13 ^ state.s103;
        state.s48 = state.s48 & ~state.s17;
        state.s131 = state.s48 ^ state.s131;
        state.s131 = state.s9 | state.s131;
        state.s131 = state.s86 ^ state.s131;
        state.s131 = state.s63 & state.s131;
        // The new s60 selects between terms for s128, s71, s94, s115, s92, s59, s72 and s160; for
        // (s60 AND x) XOR y a bit is y where s60 is zero and x XOR y where it is one.
        state.s65 = state.s1 | state.s65;
        state.s65 = state.s97 ^ state.s65;
        state.s60 = state.s65 ^ state.s60;
        state.s65 = state.s38 | state.s60;
        state.s128 = state.s60 & ~state.s128;
        state.s128 = state.s75 ^ state.s128;
        state.s71 = state.s60 & state.s71;
        state.s71 = state.s108 ^ state.s71;
        state.s71 = state.s71 | state.s52;
        state.s108 = state.s60 & ~state.s22;
        // s75 reduces to s22 OR s60, the value s163 takes below; s92 later reduces to s22 AND s60.
        state.s75 = state.s22 | state.s108;
        state.s94 = state.s60 & ~state.s94;
        state.s94 = state.s134 ^ state.s94;
        state.s115 = state.s60 & ~state.s115;
        state.s115 = state.s163 ^ state.s115;
        state.s115 = state.s52 | state.s115;
        state.s163 = state.s22 | state.s60;
        state.s92 = state.s60 & state.s92;
        state.s92 = state.s125 ^ state.s92;
        // Because s71 was widened by s52 first, s3 is XOR-ed with NOT s92 at every bit set in s52.
        state.s71 = state.s92 ^ state.s71;
        state.s3 = state.s71 ^ state.s3;
        state.s59 = state.s60 & ~state.s59;
        state.s59 = state.s126 ^ state.s59;
        state.s115 = state.s59 ^ state.s115;
        state.s115 = state.s115 ^ state.s17;
        state.s59 = state.s60 & state.s22;
        state.s126 = state.s22 & ~state.s60;
        state.s71 = state.s38 & ~state.s126;
        state.s92 = state.s22 & ~state.s126;
        state.s72 = state.s60 & state.s72;
        state.s72 = state.s123 ^ state.s72;
        state.s72 = state.s52 | state.s72;
        state.s72 = state.s94 ^ state.s72;
        state.s23 = state.s72 ^ state.s23;
        state.s160 = state.s60 & state.s160;
        state.s160 = state.s114 ^ state.s160;
        state.s160 = state.s160 & ~state.s52;
        state.s160 = state.s128 ^ state.s160;
        state.s5 = state.s160 ^ state.s5;
        state.s160 = state.s60 ^ state.s22;
        // s127 first carries s1 and s80 into s10, then s1 AND NOT s25 into s73, and then reduces
        // to s25 AND NOT s1 for s80; s80 is read before it is rewritten.
        state.s127 = state.s1 | state.s127;
        state.s127 = state.s80 ^ state.s127;
        state.s10 = state.s127 ^ state.s10;
        state.s127 = state.s1 & ~state.s25;
        state.s127 = state.s17 ^ state.s127;
        state.s73 = state.s127 ^ state.s73;
        state.s127 = state.s25 | state.s1;
        state.s127 = state.s1 ^ state.s127;
        state.s80 = state.s33 & ~state.s127;
        state.s80 = state.s69 ^ state.s80;
        state.s80 = state.s9 | state.s80;
        // The following statements use s8 as a selector. For (s8 AND x) XOR y with s8 = 0b1100, x
        // = 0b1010 and y = 0b0110 the result is 0b1110.
        state.s137 = state.s1 | state.s137;
        state.s137 = state.s152 ^ state.s137;
        state.s8 = state.s137 ^ state.s8;
        state.s151 = state.s8 & state.s151;
        state.s151 = state.s116 ^ state.s151;
        state.s151 = state.s62 & state.s151;
        state.s157 = state.s8 & state.s157;
        state.s157 = state.s79 ^ state.s157;
        state.s157 = state.s157 | state.s62;
        state.s76 = state.s8 & state.s76;
        state.s76 = state.s139 ^ state.s76;
        state.s76 = state.s62 | state.s76;
        state.s120 = state.s8 & state.s120;
        state.s120 = state.s91 ^ state.s120;
        state.s120 = state.s120 & ~state.s62;
        state.s161 = state.s8 & state.s161;
        state.s161 = state.s113 ^ state.s161;
        // s76 and s161 meet to flip bits of s41, and s164 and s157 meet to flip bits of s27; s157
        // is then reused as s5 AND s27.
        state.s76 = state.s161 ^ state.s76;
        state.s41 = state.s76 ^ state.s41;
        state.s164 = state.s8 & ~state.s164;
        state.s164 = state.s142 ^ state.s164;
        state.s157 = state.s164 ^ state.s157;
        state.s27 = state.s157 ^ state.s27;
        state.s157 = state.s5 & ~state.s27;
        state.s157 = state.s5 ^ state.s157;
        state.s142 = state.s27 | state.s5;
        state.s76 = state.s5 ^ state.s27;
        state.s161 = state.s5 & ~state.s27;
        state.s151 = state.s164 ^ state.s151;
        state.s31 = state.s151 ^ state.s31;
        state.s110 = state.s8 & state.s110;
        state.s110 = state.s150 ^ state.s110;
        state.s120 = state.s110 ^ state.s120;
        state.s84 = state.s120 ^ state.s84;
        state.s120 = state.s5 | state.s84;
        state.s110 = state.s5 & ~state.s84;
        // s64 keeps its bits outside s1, absorbs s145 and flips bits of s58. s164 and s113 both
        // reduce to s58 OR s34, and s139 to s58 AND s34 because s91 is s58 AND NOT s34.
        state.s64 = state.s64 & ~state.s1;
        state.s64 = state.s145 ^ state.s64;
        state.s58 = state.s64 ^ state.s58;
        state.s64 = state.s42 & state.s58;
        state.s145 = state.s34 ^ state.s58;
        state.s150 = state.s42 & state.s145;
        state.s151 = state.s34 & ~state.s58;
        state.s164 = state.s58 | state.s151;
        state.s113 = state.s34 | state.s58;
        state.s91 = state.s58 & ~state.s34;
        state.s139 = state.s58 & ~state.s91;
        state.s79 = state.s50 & ~state.s91;
        // s116 holds s1 AND NOT s25 and is used twice: first through s137 and s133 to flip bits of
        // s40, and later, after s33 limits it, through s131 into s26.
        state.s116 = state.s1 & ~state.s25;
        state.s137 = state.s116 & ~state.s33;
        state.s137 = state.s9 | state.s137;
        state.s137 = state.s85 ^ state.s137;
        state.s133 = state.s137 ^ state.s133;
        state.s40 = state.s133 ^ state.s40;
        // s40 selects here: s140, s89, s95 and s93 each take s40 AND or AND NOT their previous
        // value before an XOR, then flip bits of s15, s37 and s19. s89 instead ends with an XOR of
        // s1 and is read by s158.
        state.s140 = state.s40 & ~state.s140;
        state.s140 = state.s136 ^ state.s140;
        state.s15 = state.s140 ^ state.s15;
        state.s140 = state.s15 & ~state.s23;
        state.s136 = state.s31 | state.s15;
        state.s133 = state.s15 & state.s23;
        state.s89 = state.s40 & ~state.s89;
        state.s89 = state.s158 ^ state.s89;
        state.s89 = state.s89 ^ state.s1;
        state.s158 = state.s89 & state.s115;
        state.s95 = state.s40 & ~state.s95;
        state.s95 = state.s107 ^ state.s95;
        state.s37 = state.s95 ^ state.s37;
        state.s95 = state.s37 & ~state.s5;
        state.s107 = state.s5 | state.s37;
        state.s93 = state.s40 & state.s93;
        state.s93 = state.s159 ^ state.s93;
        state.s19 = state.s93 ^ state.s19;
        state.s93 = state.s19 & ~state.s27;
        state.s159 = state.s27 | state.s19;
        state.s116 = state.s33 & state.s116;
        state.s116 = state.s127 ^ state.s116;
        state.s116 = state.s9 | state.s116;
        state.s116 = state.s73 ^ state.s116;
        state.s131 = state.s116 ^ state.s131;
        state.s26 = state.s131 ^ state.s26;
        state.s131 = state.s26 & ~state.s113;
        state.s131 = state.s42 & state.s131;
        state.s73 = state.s26 & ~state.s58;
        state.s73 = state.s42 | state.s73;
        state.s113 = state.s113 ^ state.s26;
        state.s131 = state.s113 ^ state.s131;
        state.s127 = state.s26 & state.s34;
        state.s127 = state.s58 ^ state.s127;
        state.s127 = state.s42 & state.s127;
        state.s137 = state.s26 & ~state.s91;
        state.s137 = state.s151 ^ state.s137;
        state.s85 = state.s42 & state.s137;
        state.s85 = state.s139 ^ state.s85;
        state.s152 = state.s26 & state.s164;
        state.s152 = state.s34 ^ state.s152;
        state.s64 = state.s152 ^ state.s64;
        state.s64 = state.s50 & state.s64;
        // s69 and the first s152 step are the same s2 OR s135 OR s26; s152 then reduces to (s2 OR
        // s135) AND NOT s26, because XOR with s26 removes exactly its bits.
        state.s152 = state.s135 | state.s26;
        state.s69 = state.s2 | state.s152;

        state.s152 = state.s2 | state.s152;
        state.s152 = state.s26 ^ state.s152;
        state.s128 = state.s26 & ~state.s34;
        state.s128 = state.s145 ^ state.s128;
        state.s114 = state.s42 & state.s128;
        state.s128 = state.s128 & ~state.s42;
        state.s72 = state.s26 & ~state.s139;
        state.s72 = state.s58 ^ state.s72;
        // s94 holds s26 AND s135. s123 drops its s105 bits while s134 is widened by s105, later
        // combined with s48 and limited to s10.
        state.s94 = state.s26 & state.s135;
        state.s123 = state.s94 & ~state.s34;
        state.s123 = state.s118 ^ state.s123;
        state.s123 = state.s123 & ~state.s105;
        state.s125 = state.s94 & ~state.s2;
        state.s134 = state.s94 ^ state.s2;
        state.s134 = state.s134 | state.s34;
        state.s134 = state.s94 ^ state.s134;
        state.s134 = state.s105 | state.s134;
        state.s97 = state.s26 & ~state.s91;
        state.s97 = state.s91 ^ state.s97;
        state.s97 = state.s97 & ~state.s42;
        state.s97 = state.s137 ^ state.s97;
        state.s79 = state.s97 ^ state.s79;
        // s97 holds s135 XOR s26. s48 becomes s26 AND NOT s135, then s26 AND s135, and finally a
        // term built from s2, s94, s34 and s97.
        state.s97 = state.s135 ^ state.s26;
        state.s69 = state.s97 ^ state.s69;
        state.s137 = state.s34 & state.s69;
        state.s137 = state.s105 | state.s137;
        state.s69 = state.s34 & ~state.s69;
        state.s86 = state.s2 | state.s97;
        state.s48 = state.s86 | state.s34;
        state.s48 = state.s152 ^ state.s48;
        state.s134 = state.s48 ^ state.s134;
        state.s134 = state.s10 & state.s134;
        state.s86 = state.s86 & ~state.s34;
        state.s48 = state.s26 & ~state.s135;
        state.s96 = state.s48 ^ state.s96;
        state.s96 = state.s96 & ~state.s105;
        state.s152 = state.s48 ^ state.s2;
        state.s48 = state.s26 & ~state.s48;
        state.s48 = state.s2 | state.s48;
        state.s48 = state.s94 ^ state.s48;
        state.s48 = state.s34 & ~state.s48;
        state.s48 = state.s97 ^ state.s48;
        state.s13 = state.s26 & state.s91;
        state.s13 = state.s91 ^ state.s13;
        state.s13 = state.s42 & ~state.s13;
        state.s13 = state.s113 ^ state.s13;
        state.s64 = state.s13 ^ state.s64;
        state.s13 = state.s26 & ~state.s34;
        state.s13 = state.s58 ^ state.s13;
        state.s128 = state.s13 ^ state.s128;
        state.s128 = state.s50 & ~state.s128;
        state.s113 = state.s42 & ~state.s13;
        state.s113 = state.s72 ^ state.s113;
        state.s113 = state.s50 & state.s113;
        state.s72 = state.s26 & ~state.s145;
        state.s72 = state.s145 ^ state.s72;
        state.s150 = state.s72 ^ state.s150;
        state.s150 = state.s50 & ~state.s150;
        state.s150 = state.s85 ^ state.s150;
        // s150 is widened by s4 before the XOR with s113, so at every bit set in s4, s7 is XOR-ed
        // with NOT s113. s136 then reads the updated s7.
        state.s150 = state.s4 | state.s150;
        state.s72 = state.s42 & ~state.s72;
        state.s85 = state.s26 & ~state.s151;
        state.s85 = state.s145 ^ state.s85;
        state.s85 = state.s42 | state.s85;
        state.s85 = state.s13 ^ state.s85;
        state.s113 = state.s85 ^ state.s113;
        state.s150 = state.s113 ^ state.s150;
        state.s7 = state.s150 ^ state.s7;
        state.s136 = state.s7 & state.s136;
        state.s150 = state.s26 & ~state.s34;
        state.s150 = state.s139 ^ state.s150;
        // s139 reduces to s150 OR s42. With s150 = 0b0101 and s42 = 0b0011 the AND NOT gives
        // 0b0010 and the result 0b0111.
        state.s139 = state.s42 & ~state.s150;
        state.s139 = state.s150 ^ state.s139;
        state.s150 = state.s26 & state.s58;
        state.s150 = state.s145 ^ state.s150;
        state.s145 = state.s42 & state.s150;
        state.s145 = state.s34 ^ state.s145;
        state.s145 = state.s50 & state.s145;
        state.s145 = state.s127 ^ state.s145;
        state.s145 = state.s4 | state.s145;
        state.s73 = state.s150 ^ state.s73;
        state.s128 = state.s73 ^ state.s128;
        state.s145 = state.s128 ^ state.s145;
        state.s21 = state.s145 ^ state.s21;
        // s145 holds s37 AND NOT s21 and s128 reduces to s37 AND s21. s107 still carries s5 OR s37
        // from above when it absorbs s145.
        state.s145 = state.s37 & ~state.s21;
        state.s128 = state.s37 & ~state.s145;
        state.s107 = state.s145 ^ state.s107;
        state.s107 = state.s107 & ~state.s84;
        state.s107 = state.s21 ^ state.s107;
        state.s73 = state.s5 | state.s145;
        state.s73 = state.s37 ^ state.s73;
        state.s73 = state.s84 | state.s73;
        state.s150 = state.s5 | state.s145;
        state.s127 = state.s145 & ~state.s5;
        // s113 is reused several times, ending as s21 XOR (s84 AND NOT s95). s95 first absorbs s37
        // OR s21 into its s37 AND NOT s5 value before s73 and s113 read it.
        state.s113 = state.s21 & ~state.s37;
        state.s85 = state.s5 | state.s113;
        state.s13 = state.s5 | state.s113;
        state.s13 = state.s128 ^ state.s13;
        state.s128 = state.s37 | state.s113;
        state.s85 = state.s128 ^ state.s85;
        state.s85 = state.s84 | state.s85;
        state.s128 = state.s128 & ~state.s5;
        state.s128 = state.s21 ^ state.s128;
        state.s85 = state.s128 ^ state.s85;
        state.s113 = state.s113 & ~state.s5;
        state.s113 = state.s145 ^ state.s113;
        state.s110 = state.s113 ^ state.s110;
        state.s113 = state.s37 | state.s21;
        state.s95 = state.s113 ^ state.s95;
        state.s113 = state.s84 & ~state.s95;
        state.s113 = state.s21 ^ state.s113;
        state.s73 = state.s95 ^ state.s73;
        state.s95 = state.s21 ^ state.s5;
        state.s145 = state.s95 | state.s84;
        state.s145 = state.s127 ^ state.s145;
        state.s95 = state.s95 | state.s84;
        state.s95 = state.s13 ^ state.s95;
        state.s13 = state.s21 ^ state.s37;
        state.s150 = state.s13 ^ state.s150;
        state.s120 = state.s150 ^ state.s120;
        // s164 still holds s58 OR s34. s72 absorbs s26 AND s164 into its s42-based value, is
        // masked by s50 and s4, and flips bits of s57.
        state.s150 = state.s26 & state.s164;
        state.s72 = state.s150 ^ state.s72;
        state.s72 = state.s50 & state.s72;
        state.s72 = state.s131 ^ state.s72;
        state.s72 = state.s72 & ~state.s4;
        state.s72 = state.s79 ^ state.s72;
        state.s57 = state.s72 ^ state.s57;
        // s72 and s79 both become s57 AND NOT s41, and s131, s150 and s128 all become s57 AND s41.
        state.s72 = state.s57 & ~state.s41;
        state.s79 = state.s57 & ~state.s41;
        state.s131 = state.s57 & state.s41;
        state.s150 = state.s57 & state.s41;
        state.s13 = state.s57 & state.s3;
        state.s127 = state.s41 ^ state.s57;
        state.s127 = state.s3 & state.s127;
        state.s128 = state.s57 & state.s41;
        // s164 is reused as s26 AND s164, combined with s151 and s114, masked by s50 and s4, and
        // flips bits of s47.
        state.s164 = state.s26 & state.s164;
        state.s164 = state.s151 ^ state.s164;
        state.s114 = state.s164 ^ state.s114;
        state.s114 = state.s50 & ~state.s114;
        state.s114 = state.s139 ^ state.s114;
        state.s114 = state.s114 & ~state.s4;
        state.s114 = state.s64 ^ state.s114;
        state.s47 = state.s114 ^ state.s47;
        // s64 reduces to s135 OR s26. With s135 = 0b0110 and s26 = 0b0011, s114 is 0b0100 and s64
        // is 0b0111.
        state.s114 = state.s135 & ~state.s26;
        state.s64 = state.s114 | state.s26;
        state.s139 = state.s64 & ~state.s2;
        state.s139 = state.s135 ^ state.s139;
        // s134 ends with an XOR of s25 rather than a fold into a field. s137 and s164 then both
        // hold s115 OR s134, and s86 and s151 both hold s134 AND NOT s115.
        state.s86 = state.s139 ^ state.s86;
        state.s137 = state.s86 ^ state.s137;
        state.s134 = state.s137 ^ state.s134;
        state.s134 = state.s134 ^ state.s25;
        state.s137 = state.s115 | state.s134;
        state.s86 = state.s134 & ~state.s115;
        state.s164 = state.s115 | state.s134;
        state.s151 = state.s134 & ~state.s115;
        state.s69 = state.s139 ^ state.s69;
        state.s64 = state.s64 & ~state.s2;
        state.s64 = state.s64 & ~state.s34;
        state.s64 = state.s125 ^ state.s64;
        state.s64 = state.s10 & ~state.s64;
        state.s141 = state.s114 ^ state.s141;
        state.s141 = state.s141 | state.s34;
        state.s141 = state.s2 ^ state.s141;
        state.s141 = state.s105 | state.s141;
        // s125 is reused three times, each version read before the next overwrite; the last
        // reduces to s114 AND s2 before s34 limits it.
        state.s125 = state.s2 | state.s114;
        state.s125 = state.s135 ^ state.s125;
        state.s91 = state.s34 & state.s125;
        state.s91 = state.s152 ^ state.s91;
        state.s91 = state.s91 & ~state.s105;
        state.s91 = state.s48 ^ state.s91;
        state.s125 = state.s125 & ~state.s34;
        state.s125 = state.s97 ^ state.s125;
        state.s141 = state.s125 ^ state.s141;
        state.s125 = state.s114 & ~state.s2;
        state.s125 = state.s114 ^ state.s125;
        state.s125 = state.s34 & state.s125;
        state.s125 = state.s118 ^ state.s125;
        state.s123 = state.s125 ^ state.s123;
        // s10 keeps its bits outside s123, the result absorbs s91, and the sum flips bits of s39.
        state.s123 = state.s10 & ~state.s123;
        state.s123 = state.s91 ^ state.s123;
        state.s39 = state.s123 ^ state.s39;
        // s123 and s125 end with the same s39 AND NOT s31, and s118 and s48 with the same s39 AND
        // s31.
        state.s123 = state.s39 & ~state.s31;
        state.s91 = state.s31 ^ state.s39;
        state.s125 = state.s39 & ~state.s31;
        state.s118 = state.s39 & state.s31;
        state.s48 = state.s39 & state.s31;
        state.s67 = state.s2 | state.s114;
        state.s67 = state.s97 ^ state.s67;
    }
}
