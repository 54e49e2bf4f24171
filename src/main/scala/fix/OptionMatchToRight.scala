/*
 * Rewrites a two-case match that sends `Some(x)` to `Right(x)` and `None` or `_` to `Left(arg)`
 * into `expr.toRight(arg)`, in either case order. A guard, a third case or a different returned
 * name leaves the match unchanged.
 */
package fix

import scalafix.Patch
import scalafix.v1._
import scala.meta.Term
import scala.meta.Case
import scala.meta.Pat
import scala.meta.XtensionCollectionLikeUI

class OptionMatchToRight extends SyntacticRule("OptionMatchToRight") {

  // Matches `case Some(x) => Right(x)`
  private object SomeToRight {
    /**
     * Only a guard-free case passes, and the bound name must be the one given to Right, so `case
     * Some(a) => Right(b)` fails.
     */
    def unapply(c: Case): Boolean = 
      c match {
        case Case(
          Pat.Extract.After_4_6_0(Term.Name("Some"), Pat.ArgClause(Pat.Var(Term.Name(bound)) :: Nil)),
          None,
          Term.Apply.After_4_6_0(Term.Name("Right"), Term.ArgClause(Term.Name(returned) :: Nil, None))
        ) if bound == returned => true
        
        case _ => false
      }
  }

  // Matches `case None => Left(arg)` or `case _ => Left(arg)` and yields `arg`
  private object NoneToLeft {
    def unapply(c: Case): Option[Term] =
      c match {
        // Left's argument may be any term: `case None => Left(err(1))` yields `err(1)`.
        case Case(
          Term.Name("None") | Pat.Wildcard(),
          None,
          Term.Apply.After_4_6_0(Term.Name("Left"), Term.ArgClause(leftArg :: Nil, None))
        ) =>
          Some(leftArg)
        case _ =>
          None
      }
  }

  // An infix receiver is parenthesised, or `.toRight` would attach to its last operand.
  private def receiver(expr: Term): String =
    // For example, `a orElse b` becomes `(a orElse b).toRight(x)`.
    if (expr.isInstanceOf[Term.ApplyInfix]) s"($expr)" else expr.toString

  override def fix(implicit doc: SyntacticDocument): Patch =
    doc.tree.collect {
      case m @ Term.Match.After_4_4_5(expr, SomeToRight() :: NoneToLeft(leftArg) :: Nil, _) =>
        Patch.replaceTree(m, s"${receiver(expr)}.toRight($leftArg)")

      case m @ Term.Match.After_4_4_5(expr, NoneToLeft(leftArg) :: SomeToRight() :: Nil, _) =>
        Patch.replaceTree(m, s"${receiver(expr)}.toRight($leftArg)")
    }.asPatch

}
