// Stands in for the cipher library's shared state object: one 64-bit word for every name the round classes read and write.
package unnamed;

/**
 * The words of a bitsliced cipher: each long holds one bit of 64 parallel lanes. Round functions
 * built on the same instance read and rewrite these fields in place.
 */
final class CipherState {
    long A, B, D, E, F, G, H, I, J, K, L, M, N, O, P, Q;
    long R, S, T, U, V, W, Y, Z, a, aA, aB, aC, aD, aE, aF, aH;
    long aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX;
    long aY, aZ, aa, ab, ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an;
    long ao, ap, aq, ar, as, at, au, av, aw, ax, ay, az, b, bA, bB, bC;
    long bD, bE, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP, bQ, bR, bS, bT;
    long bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bf, bg, bh, bi, bj;
    long bk, bl, bm, bn, bo, bp, bq, br, bs, bu, bv, bw, bx, by, bz, c;
    long cA, cB, cC, cD, cE, cF, cG, ca, cb, cc, cd, ce, cf, cg, ch, ci;
    long cj, ck, cl, cm, cn, co, cp, cq, cr, cs, ct, cu, cv, cw, cx, cy;
    long cz, d, e, g, h, i, j, k, l, m, n, o, p, q, r, s;
    long s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s13, s14, s15, s16;
    long s17, s18, s19, s20, s21, s22, s23, s24, s25, s26, s27, s28, s29, s31, s32, s33;
    long s34, s35, s36, s37, s38, s39, s40, s41, s42, s44, s45, s47, s48, s49, s50, s52;
    long s53, s54, s56, s57, s58, s59, s60, s61, s62, s63, s64, s65, s66, s67, s68, s69;
    long s70, s71, s72, s73, s74, s75, s76, s77, s78, s79, s80, s81, s82, s84, s85, s86;
    long s87, s88, s89, s91, s92, s93, s94, s95, s96, s97, s98, s99, s100, s101, s102, s103;
    long s104, s105, s106, s107, s108, s110, s111, s112, s113, s114, s115, s116, s117, s118, s119, s120;
    long s121, s122, s123, s124, s125, s126, s127, s128, s129, s130, s131, s132, s133, s134, s135, s136;
    long s137, s138, s139, s140, s141, s142, s143, s144, s145, s146, s147, s149, s150, s151, s152, s153;
    long s154, s155, s157, s158, s159, s160, s161, s162, s163, s164, t, t0, t1, t2, t3, t4;
    long t5, t6, t7, t8, t10, t11, t12, t13, t14, t15, t17, t18, t19, t20, t21, t23;
    long t24, t26, t27, t28, t29, t30, t31, t33, t34, t35, t36, t37, t38, t39, t40, t41;
    long t42, t43, t44, t45, t47, t48, t49, t50, t51, t52, t53, t55, t56, t57, t58, t60;
    long t63, t64, t65, t66, t67, t68, t69, t70, t71, t72, t73, t74, t76, t78, t81, t82;
    long t83, t84, t85, t86, t87, t88, t89, t90, t91, t92, t93, t94, t95, t96, t97, t98;
    long t99, t100, t101, t102, t104, t105, t108, t109, t110, t111, t112, t113, t114, t115, t117, t118;
    long t119, t121, t122, t123, t124, t125, t126, t127, t128, t130, t131, t132, t133, t134, t135, t136;
    long t137, t138, t139, t140, t141, t142, t143, t144, t146, t147, t148, t149, t150, t151, t153, t154;
    long t155, t156, t157, t158, t160, t161, t162, t163, t164, t165, t166, t167, t168, t171, t172, t173;
    long t174, t175, t176, t177, t178, t179, t180, t181, t182, t183, t184, t185, t186, t187, v, w;
    long x, y, z;
}
