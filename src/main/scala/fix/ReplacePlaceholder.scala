/*
 * Rewrites single-parameter lambdas whose body selects a member of that parameter, calls a method
 * on it, or applies an infix operator to such a selection into placeholder syntax. The tree is
 * walked once, each matching function node yields one replaceTree patch, and the patches are
 * merged. Lambdas with a declared parameter type or an implicit parameter are left unchanged.
 */
package fix

import scalafix.v1._

import scala.meta._

class ReplacePlaceholder extends SyntacticRule("ReplacePlaceholder") {
  override def fix(implicit doc: SyntacticDocument): Patch = {
    doc.tree.collect {
      // a => a.foo  ==>  _.foo
      case t @ Term.Function.After_4_6_0(
            Term.ParamClause(Term.Param(mods, name @ Term.Name(_), None, _) :: Nil, None),
            Term.Select(Term.Name(a), x)
          ) if name.value == a && !mods.exists(_.is[Mod.Implicit]) =>
        Patch.replaceTree(t, s"_.$x")

      // a => a.foo(xxx)  ==>  _.foo(xxx), when no argument refers to a
      case t @ Term.Function.After_4_6_0(
            Term.ParamClause(Term.Param(mods, name @ Term.Name(_), None, _) :: Nil, None),
            Term.Apply.After_4_6_0(Term.Select(Term.Name(a), method), Term.ArgClause(x, None))
          ) if name.value == a
            && !mods.exists(_.is[Mod.Implicit])
            && x.forall(_.collect { case Term.Name(v) if v == name.value => () }.isEmpty) =>
        // Arguments that mention the parameter are excluded, since the placeholder form gives no
        // name to refer to. Example: a => a.foo(1, b) becomes _.foo(1, b).
        Patch.replaceTree(t, s"_.$method(${x.mkString(", ")})")

      // a => a.foo + y  ==>  _.foo + y, when y does not refer to a
      case t @ Term.Function.After_4_6_0(
            Term.ParamClause(Term.Param(mods, name @ Term.Name(_), None, _) :: Nil, None),
            Term.ApplyInfix.After_4_6_0(Term.Select(Term.Name(a), method), op, Type.ArgClause(Nil), Term.ArgClause(x :: Nil, None))
          ) if name.value == a
            && !mods.exists(_.is[Mod.Implicit])
            && x.collect { case Term.Name(v) if v == name.value => () }.isEmpty =>
        // Matches only one right-hand operand and no explicit type arguments. Example: a => a.size
        // + 1 becomes _.size + 1.
        Patch.replaceTree(t, s"_.$method $op $x")
    }
    .asPatch
  }
}
