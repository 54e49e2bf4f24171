/*
 * Rewrites a `match` on an `Either` into a call to `.fold` when it has exactly two unguarded
 * cases, `Left(p)` and `Right(q)`, in either order. `ExtractMatch` recognises such a match and
 * pairs the two case bodies with their patterns as `Fun` values. `Fun` turns each case into a
 * function literal, and `fix` joins these into one replacement patch per match found in the tree.
 */
package fix

import scala.meta._
import scala.meta.contrib._

import scalafix.v1._

class EitherFold extends SyntacticRule("EitherFold") {

  import EitherFold._

  override def fix(implicit doc: SyntacticDocument): Patch = doc.tree.collect { case m @ ExtractMatch(expr, f) =>
    val e = expr match {
      // A type ascription must be parenthesised, or `.fold` would attach to the ascribed type
      // rather than the expression; an infix expression, or it would attach to the last operand.
      case _: Term.Ascribe if !expr.tokens.headOption.exists(_.is[Token.LeftParen]) => s"($expr)"
      case _: Term.ApplyInfix                                                       => s"($expr)"
      case _                                                                        => expr.toString
    }
    // For example, `e match { case Left(x) => f(x); case Right(_) => 0 }` becomes `e.fold(x =>
    // f(x), _ => 0)`.
    Patch.replaceTree(m, s"$e.fold(${f.left.asString}, ${f.right.asString})")
  }.asPatch
}

object EitherFold {

  private object RightValue {
    def unapply(value: Case): Option[Fun] = value match {
      case Case(Pat.Extract.After_4_6_0(Term.Name("Right"), Pat.ArgClause(pat :: Nil)), None, body)
          // A case whose body holds another convertible match is rejected, so with nested matches
          // only the innermost one is rewritten.
          if body.collectFirst({ case ExtractMatch(_, _) => }).isEmpty =>
        Some(Fun(pat, body))
      case _ => None
    }
  }

  private object LeftValue {
    def unapply(value: Case): Option[Fun] = value match {
      case Case(Pat.Extract.After_4_6_0(Term.Name("Left"), Pat.ArgClause(pat :: Nil)), None, body)
          if body.collectFirst({ case ExtractMatch(_, _) => }).isEmpty =>
        Some(Fun(pat, body))
      case _ => None
    }
  }

  private case class Fun(private val pat: Pat, private val body: Term) {
    def asString: String = {
      def block = body match {
        case Term.Block(stats) =>
          // A body with several statements is written in the braced form, as in `{ x => a; b }`.
          stats.size > 1 && !body.tokens.forall(_.is[Token.LeftBrace])
        case _ => false
      }
      pat match {
        case Pat.Var(_) | Pat.Wildcard() => if (block) s"{ $pat => $body }" else body match {
          case Term.Block(Nil) => s"$pat => {}"
          case _ => s"$pat => $body"
        }
        // Any other pattern, such as a tuple or a literal, needs a pattern-matching function
        // literal: `Left((a, b))` gives `{ case (a, b) => body }`.
        case _                       => s"{ case $pat => $body }"
      }
    }
  }

  private case class Functions(left: Fun, right: Fun)

  private object ExtractFunctions {
    def unapply(cases: List[Case]): Option[Functions] = cases match {
      // The `Left` function always comes first, as `fold` expects, whatever the case order. A
      // third case or a wildcard case yields `None`.
      case LeftValue(l) :: RightValue(r) :: Nil => Some(Functions(l, r))
      case RightValue(r) :: LeftValue(l) :: Nil => Some(Functions(l, r))
      case _                                    => None
    }
  }

  private object ExtractMatch {
    def unapply(t: Term.Match): Option[(Term, Functions)] = t match {
      case Term.Match.After_4_4_5(expr, cases, _)
        // Skip matches whose cases contain a `return`.
        if cases.forall(c => c.collectFirst({ case _: Term.Return => }).isEmpty) =>
          ExtractFunctions.unapply(cases).map(f => (expr, f))
      case _ => None
    }
  }

}
