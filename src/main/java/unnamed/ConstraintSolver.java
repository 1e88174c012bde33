/*
 * Turns the horizontal or vertical chains of a WidgetContainer into equations on a LinearSystem.
 * For each chain it links every widget's start to its predecessor, adds wrap-content bounds and
 * ties the sizes of weighted widgets together. It then places the chain by its style: packed or
 * single-widget chains are centered with a bias, spread chains center each widget between its
 * neighbours, and spread-inside chains pin the outer widgets to the chain ends. A chain that
 * ChainOptimizer handles gets no equations here. Each ChainHead supplies the first, last and
 * visible widgets used throughout.
 */
package unnamed;

import java.util.ArrayList;

final class ConstraintSolver {
    /**
     * axis 0 reads the horizontal chain list with offset 0; any other value reads the vertical
     * list with offset 2.
     */
    static void applyConstraints(WidgetContainer root, LinearSystem linearSystem, int axis) {
        int chainCount;
        ChainHead[] children;
        // anchors[offset] is the start side and anchors[offset + 1] the end side along the axis
        int offset;
        if (axis == 0) {
            chainCount = root.horizontalChainCount;
            children = root.horizontalChains;
            offset = 0;
        } else {
            chainCount = root.verticalChainCount;
            children = root.verticalChains;
            offset = 2;
        }

        for (int chainIndex = 0; chainIndex < chainCount; chainIndex++) {
            ChainHead chain = children[chainIndex];
            // The flag stops initialize from running again for the same chain on later calls.
            if (!chain.initialized) {
                chain.initialize();
            }
            chain.initialized = true;

            // When optimization flag 4 is on and ChainOptimizer reports success, this chain gets
            // no equations from this method.
            if (root.isOptimizing(4) && ChainOptimizer.apply(linearSystem, axis, offset, chain)) {
                continue;
            }

            Widget firstWidget = chain.first;
            Widget lastWidget = chain.last;
            Widget first = chain.firstVisible;
            Widget last = chain.lastVisible;
            Widget head = chain.head;
            float totalWeight = chain.totalWeight;

            // With wrap content on this axis, extra bounds keep each widget's start inside the
            // container and push the container's end past the last widget.
            boolean isWrapContent = root.dimensionBehaviours[axis] == Widget.DimensionBehaviour.WRAP_CONTENT;

            // The head widget's style value picks the layout: 0 is spread, 1 is spread inside and
            // 2 is packed. Any other value sets none of the three flags.
            boolean isSpread;
            boolean isSpreadInside;
            boolean isPacked;
            if (axis == 0) {
                isSpread = head.horizontalChainStyle == 0;
                isSpreadInside = head.horizontalChainStyle == 1;
                isPacked = head.horizontalChainStyle == 2;
            } else {
                isSpread = head.verticalChainStyle == 0;
                isSpreadInside = head.verticalChainStyle == 1;
                isPacked = head.verticalChainStyle == 2;
            }

            // Walk the chain and connect each widget to its predecessor
            Widget currentWidget = firstWidget;
            boolean done = false;
            while (!done) {
                Widget next = null;
                Anchor begin = currentWidget.anchors[offset];
                // The default strength is 4, or 1 when the container wraps or the chain is packed.
                // Packed members past the first visible one get 6, and spread chains in a wrapping
                // container get 4.
                int strength = !isWrapContent && !isPacked ? 4 : 1;
                int margin = begin.getMargin();
                // After the first widget, the predecessor's end margin is added as well; margins
                // of 8 on both sides give a distance of 16.
                if (begin.target != null && currentWidget != firstWidget) {
                    margin += begin.target.getMargin();
                }
                if (isPacked && currentWidget != firstWidget && currentWidget != first) {
                    strength = 6;
                } else if (isSpread && isWrapContent) {
                    strength = 4;
                }
                // Each linked start gets a lower bound, at strength 5 for the first visible widget
                // and 6 otherwise, plus an equality at the strength chosen above.
                if (begin.target != null) {
                    if (currentWidget == first) {
                        linearSystem.addGreaterThan(begin.variable, begin.target.variable, margin, 5);
                    } else {
                        linearSystem.addGreaterThan(begin.variable, begin.target.variable, margin, 6);
                    }
                    linearSystem.addEquality(begin.variable, begin.target.variable, margin, strength);
                }
                if (isWrapContent) {
                    // A stretching widget whose visibility is not 8 must keep its end at or after
                    // its start, so its size cannot go negative.
                    if (currentWidget.visibility != 8 && currentWidget.dimensionBehaviours[axis] == Widget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        linearSystem.addGreaterThan(currentWidget.anchors[offset + 1].variable, currentWidget.anchors[offset].variable, 0, 5);
                    }
                    linearSystem.addGreaterThan(currentWidget.anchors[offset].variable, root.anchors[offset].variable, 0, 6);
                }
                // The walk moves on only when the link points both ways, meaning the next widget's
                // start targets this widget; otherwise this widget ends the chain.
                Anchor nextAnchor = currentWidget.anchors[offset + 1].target;
                if (nextAnchor != null) {
                    Widget candidate = nextAnchor.owner;
                    if (candidate.anchors[offset].target != null && candidate.anchors[offset].target.owner == currentWidget) {
                        next = candidate;
                    }
                }
                if (next != null) {
                    currentWidget = next;
                } else {
                    done = true;
                }
            }

            // The last visible widget's end is kept at or before the outer end target minus its
            // margin. The target comes from lastWidget, which can differ from last.
            if (last != null) {
                int endIndex = offset + 1;
                if (lastWidget.anchors[endIndex].target != null) {
                    Anchor end = last.anchors[endIndex];
                    linearSystem.addLowerThan(end.variable, lastWidget.anchors[endIndex].target.variable, -end.getMargin(), 5);
                }
            }

            if (isWrapContent) {
                int endIndex = offset + 1;
                linearSystem.addGreaterThan(root.anchors[endIndex].variable, lastWidget.anchors[endIndex].variable, lastWidget.anchors[endIndex].getMargin(), 6);
            }

            // Weighted widgets get pairwise size ratios; with fewer than two widgets there is
            // nothing to relate.
            ArrayList<Widget> weightedWidgets = chain.weightedWidgets;
            if (weightedWidgets != null) {
                int count = weightedWidgets.size();
                if (count > 1) {
                    // With undefined weights and no complex weights, totalWeight becomes
                    // matchCount, and each negative weight below counts as 1.
                    if (chain.hasUndefinedWeights && !chain.hasComplexWeights) {
                        totalWeight = chain.matchCount;
                    }
                    Widget previous = null;
                    float previousWeight = 0.0f;
                    for (int i = 0; i < count; i++) {
                        Widget member = weightedWidgets.get(i);
                        float weight = member.weights[axis];
                        // A negative weight either holds the widget at zero size and skips it,
                        // when the chain has complex weights, or counts as 1.
                        if (weight < 0.0f) {
                            if (chain.hasComplexWeights) {
                                linearSystem.addEquality(member.anchors[offset + 1].variable, member.anchors[offset].variable, 0, 4);
                                continue;
                            }
                            weight = 1.0f;
                        }
                        // Weight 0 holds the widget at zero size at strength 6 and leaves previous
                        // unchanged, so ratios link only widgets with a nonzero weight.
                        if (weight == 0.0f) {
                            linearSystem.addEquality(member.anchors[offset + 1].variable, member.anchors[offset].variable, 0, 6);
                        } else {
                            if (previous != null) {
                                SolverVariable previousStart = previous.anchors[offset].variable;
                                SolverVariable previousEnd = previous.anchors[offset + 1].variable;
                                SolverVariable memberStart = member.anchors[offset].variable;
                                SolverVariable memberEnd = member.anchors[offset + 1].variable;
                                Row row = linearSystem.createRow();
                                row.constantValue = 0.0f;
                                if (totalWeight != 0.0f && previousWeight != weight) {
                                    if (previousWeight == 0.0f) {
                                        row.variables.put(previousStart, 1.0f);
                                        row.variables.put(previousEnd, -1.0f);
                                    } else if (weight == 0.0f) {
                                        row.variables.put(memberStart, 1.0f);
                                        row.variables.put(memberEnd, -1.0f);
                                    } else {
                                        // Example: previousWeight 2, weight 1 and totalWeight 3
                                        // give ratio (2/3)/(1/3) = 2. The row prevStart - prevEnd
                                        // + 2·memberEnd - 2·memberStart = 0 then makes the
                                        // previous widget twice as long; totalWeight cancels out.
                                        float ratio = previousWeight / totalWeight / (weight / totalWeight);
                                        row.variables.put(previousStart, 1.0f);
                                        row.variables.put(previousEnd, -1.0f);
                                        row.variables.put(memberEnd, ratio);
                                        row.variables.put(memberStart, -ratio);
                                    }
                                } else {
                                    // Equal weights, or a zero total, give a row that makes both
                                    // widgets the same size.
                                    row.variables.put(previousStart, 1.0f);
                                    row.variables.put(previousEnd, -1.0f);
                                    row.variables.put(memberEnd, 1.0f);
                                    row.variables.put(memberStart, -1.0f);
                                }
                                linearSystem.addConstraint(row);
                            }
                            previousWeight = weight;
                            previous = member;
                        }
                    }
                }
            }

            // Packed chains, and chains with one visible widget, are placed as a block: the outer
            // start and end are centered between their targets using the head's bias for this
            // axis.
            if (first != null && (first == last || isPacked)) {
                Anchor begin = firstWidget.anchors[offset];
                int endIndex = offset + 1;
                Anchor end = lastWidget.anchors[endIndex];
                SolverVariable beginTarget;
                if (firstWidget.anchors[offset].target != null) {
                    beginTarget = firstWidget.anchors[offset].target.variable;
                } else {
                    beginTarget = null;
                }
                SolverVariable endTarget;
                if (lastWidget.anchors[endIndex].target != null) {
                    endTarget = lastWidget.anchors[endIndex].target.variable;
                } else {
                    endTarget = null;
                }
                // With one visible widget, its own anchors are centered, while the targets still
                // come from the outermost chain members.
                if (first == last) {
                    begin = first.anchors[offset];
                    end = first.anchors[endIndex];
                }
                // Nothing is added unless both outer ends of the chain are connected.
                if (beginTarget != null && endTarget != null) {
                    float bias = axis == 0 ? head.horizontalBias : head.verticalBias;
                    int beginMargin = begin.getMargin();
                    int endMargin = end.getMargin();
                    linearSystem.addCentering(begin.variable, beginTarget, beginMargin, bias, endTarget, end.variable, endMargin, 5);
                }
            } else if (isSpread && first != null) {
                // allMatched needs a nonzero matchCount equal to widgetCount, and it raises the
                // centering strength from 4 to 6.
                boolean allMatched = chain.matchCount > 0 && chain.widgetCount == chain.matchCount;
                Widget previous = first;
                Widget next;
                // Walks the visible widgets through nextInChain. Each is centered at bias 0.5
                // between the previous widget's end, or the outer start target for the first, and
                // the next widget's start, or the outer end target after the last.
                for (Widget current = previous; current != null; current = next) {
                    next = current.nextInChain[axis];
                    // A widget that has no successor and is not last adds nothing.
                    if (next != null || current == last) {
                        Anchor beginAnchor = current.anchors[offset];
                        SolverVariable begin = beginAnchor.variable;
                        SolverVariable beginTarget;
                        if (beginAnchor.target != null) {
                            beginTarget = beginAnchor.target.variable;
                        } else {
                            beginTarget = null;
                        }
                        if (previous != current) {
                            beginTarget = previous.anchors[offset + 1].variable;
                        } else if (current == first && previous == current) {
                            if (firstWidget.anchors[offset].target == null) {
                                beginTarget = null;
                            } else {
                                beginTarget = firstWidget.anchors[offset].target.variable;
                            }
                        }
                        int beginMargin = beginAnchor.getMargin();
                        int endIndex = offset + 1;
                        int endMargin = current.anchors[endIndex].getMargin();
                        Anchor nextAnchor;
                        SolverVariable endTarget;
                        if (next != null) {
                            nextAnchor = next.anchors[offset];
                            endTarget = nextAnchor.variable;
                        } else {
                            nextAnchor = lastWidget.anchors[endIndex].target;
                            if (nextAnchor == null) {
                                endTarget = null;
                            } else {
                                endTarget = nextAnchor.variable;
                            }
                        }
                        SolverVariable end = current.anchors[endIndex].variable;
                        if (nextAnchor != null) {
                            endMargin += nextAnchor.getMargin();
                        }
                        if (previous != null) {
                            beginMargin += previous.anchors[endIndex].getMargin();
                        }
                        if (begin != null && beginTarget != null && endTarget != null && end != null) {
                            // On the outer side, the first and last widgets use only their own
                            // margin instead of the sums built above.
                            linearSystem.addCentering(begin, beginTarget, current == first ? first.anchors[offset].getMargin() : beginMargin, 0.5f, endTarget, end, current == last ? last.anchors[endIndex].getMargin() : endMargin,
                                    allMatched ? 6 : 4);
                        }
                    }
                    previous = current;
                }
            } else if (isSpreadInside && first != null) {
                // Spread inside centers only the interior widgets; first and last are pinned to
                // the outer targets after the loop.
                boolean allMatched = chain.matchCount > 0 && chain.widgetCount == chain.matchCount;
                Widget previous = first;
                Widget current = previous;
                while (current != null) {
                    Widget next = current.nextInChain[axis];
                    if (current != first && current != last && next != null) {
                        // Clearing next when it is last makes the final interior widget end
                        // against its own end target instead of last's start, and it also ends the
                        // loop after this widget.
                        if (next == last) {
                            next = null;
                        }
                        Anchor beginAnchor = current.anchors[offset];
                        SolverVariable begin = beginAnchor.variable;
                        int endIndex = offset + 1;
                        SolverVariable beginTarget = previous.anchors[endIndex].variable;
                        int beginMargin = beginAnchor.getMargin();
                        int endMargin = current.anchors[endIndex].getMargin();
                        SolverVariable endTarget;
                        Anchor nextAnchor;
                        SolverVariable end;
                        if (next != null) {
                            nextAnchor = next.anchors[offset];
                            endTarget = nextAnchor.variable;
                            end = nextAnchor.target != null ? nextAnchor.target.variable : null;
                        } else {
                            nextAnchor = current.anchors[endIndex].target;
                            if (nextAnchor != null) {
                                endTarget = nextAnchor.variable;
                            } else {
                                endTarget = null;
                            }
                            end = current.anchors[endIndex].variable;
                        }
                        if (nextAnchor != null) {
                            endMargin += nextAnchor.getMargin();
                        }
                        if (previous != null) {
                            beginMargin += previous.anchors[endIndex].getMargin();
                        }
                        int strength = allMatched ? 6 : 4;
                        if (begin != null && beginTarget != null && endTarget != null && end != null) {
                            linearSystem.addCentering(begin, beginTarget, beginMargin, 0.5f, endTarget, end, endMargin, strength);
                        }
                        previous = current;
                        current = next;
                    } else {
                        previous = current;
                        current = next;
                    }
                }
                Anchor begin = first.anchors[offset];
                Anchor beginTarget = firstWidget.anchors[offset].target;
                int endIndex = offset + 1;
                Anchor end = last.anchors[endIndex];
                Anchor endTarget = lastWidget.anchors[endIndex].target;
                // With several visible widgets, first's start and last's end are set equal to
                // their outer targets at margin distance. With one visible widget, that widget is
                // centered at 0.5 instead.
                if (beginTarget != null) {
                    if (first != last) {
                        linearSystem.addEquality(begin.variable, beginTarget.variable, begin.getMargin(), 5);
                    } else if (endTarget != null) {
                        linearSystem.addCentering(begin.variable, beginTarget.variable, begin.getMargin(), 0.5f, end.variable, endTarget.variable, end.getMargin(), 5);
                    }
                }
                if (endTarget != null && first != last) {
                    linearSystem.addEquality(end.variable, endTarget.variable, -end.getMargin(), 5);
                }
            }

            // Spread and spread-inside chains also get an overall centering at bias 0.5 between
            // the outer targets, added to the constraints above.
            if ((isSpread || isSpreadInside) && first != null) {
                Anchor begin = first.anchors[offset];
                int endIndex = offset + 1;
                Anchor end = last.anchors[endIndex];
                SolverVariable beginTarget;
                if (begin.target != null) {
                    beginTarget = begin.target.variable;
                } else {
                    beginTarget = null;
                }
                SolverVariable endTarget = end.target != null ? end.target.variable : null;
                // The outer end target is taken from lastWidget, the final chain member, even when
                // last is an earlier one.
                if (lastWidget != last) {
                    Anchor lastEnd = lastWidget.anchors[endIndex];
                    endTarget = lastEnd.target != null ? lastEnd.target.variable : null;
                }
                if (first == last) {
                    begin = first.anchors[offset];
                    end = first.anchors[endIndex];
                }
                if (beginTarget != null && endTarget != null) {
                    int beginMargin = begin.getMargin();
                    // From here on lastWidget refers to last, so the end margin used is last's
                    // own.
                    if (last != null) {
                        lastWidget = last;
                    }
                    int endMargin = lastWidget.anchors[endIndex].getMargin();
                    linearSystem.addCentering(begin.variable, beginTarget, beginMargin, 0.5f, endTarget, end.variable, endMargin, 5);
                }
            }
        }
    }
}
