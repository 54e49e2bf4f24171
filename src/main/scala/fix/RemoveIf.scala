package fix

import scalafix.v1._
import scala.meta._

object RemoveIf {
  // Matches `true` or `{ true }`
  private object True {
    def unapply(t: Term): Boolean =
      t match {
        case Lit.Boolean(true) => true
        case Term.Block(Lit.Boolean(true) :: Nil) => true
        case _ => false
      }
  }

  // Matches `false` or `{ false }`
  private object False {
    def unapply(t: Term): Boolean =
      t match {
        case Lit.Boolean(false) => true
        case Term.Block(Lit.Boolean(false) :: Nil) => true
        case _ => false
      }
  }
}

class RemoveIf extends SyntacticRule("RemoveIf") {
  import RemoveIf._

  override def fix(implicit doc: SyntacticDocument): Patch =
    doc.tree.collect {
      // For example, `if (c) true else false` becomes the source text of `c`.
      case t @ Term.If.After_4_4_0(cond, True(), False(), _) => Patch.replaceTree(t, cond.toString)
      case t @ Term.If.After_4_4_0(cond, False(), True(), _) =>
        cond match {
          // Matches only infix calls with exactly one argument, so `a == b` flips to `a != b`.
          case Term.ApplyInfix.After_4_6_0(lhs, Term.Name("=="), _, Term.ArgClause(rhs :: Nil, None)) =>
            Patch.replaceTree(t, s"$lhs != $rhs")
          case Term.ApplyInfix.After_4_6_0(lhs, Term.Name("!="), _, Term.ArgClause(rhs :: Nil, None)) =>
            Patch.replaceTree(t, s"$lhs == $rhs")
          case Term.Select(qual, Term.Name("isEmpty")) => Patch.replaceTree(t, s"$qual.nonEmpty")
          case Term.Select(qual, Term.Name("nonEmpty")) => Patch.replaceTree(t, s"$qual.isEmpty")
          // Parentheses keep precedence intact, so `a && b` becomes `!(a && b)`.
          case _ => Patch.replaceTree(t, s"!($cond)")
        }
    }.asPatch

}
