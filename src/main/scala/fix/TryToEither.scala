/*
 * Replaces a two-case match that sends Success(x) to Right(x) and Failure(e) to Left(e), in either
 * order, with a `.toEither` call on the matched expression, by editing the tokens around the match
 * keyword.
 */
package fix

import scala.meta._
import scalafix.v1._

// Rewrites a match on a Try whose cases map Success to Right and Failure to Left into `.toEither`.
class TryToEither extends SyntacticRule("TryToEither") {
  import TryToEither._

  override def fix(implicit doc: SyntacticDocument): Patch =
    doc.tree.collect {
      // PartialFunction.cond yields false for any other case list, and a match with modifiers is
      // skipped.
      case m: Term.MatchLike if PartialFunction.cond(m.casesBlock) {
            case Term.CasesBlock(List(SuccessRight(), FailureLeft())) | Term.CasesBlock(List(FailureLeft(), SuccessRight())) =>
              m.mods.isEmpty
          } =>
        m.tokens
          .find(_.is[Token.KwMatch])
          .map { kwMatch =>
            // This is the token just before `match`: a space in `t match`, a dot in `t.match`.
            val beforeMatch = m.tokens
              .filter(_.pos.start < kwMatch.pos.start)
              .maxBy(_.pos.start)
            List(
              if (m.expr.tokens.exists(_.is[Token.Space])) Patch.addAround(m.expr, "(", ")")
              else Patch.empty,
              if (beforeMatch.is[Token.Dot]) Patch.addRight(kwMatch, "toEither")
              else List(
                 if (beforeMatch.is[Token.Space]) Patch.removeToken(beforeMatch)
                 else Patch.empty,
                 Patch.addRight(kwMatch, ".toEither")
               ).asPatch,
              Patch.removeTokens(m.tokens
                .filter(_.pos.start >= kwMatch.pos.start)
              )
            ).asPatch
          }
          .asPatch
    }.asPatch
}

object TryToEither {
  // Matches `case Success(x) => Right(x)`
  private object SuccessRight {
    def unapply(c: Case): Boolean = PartialFunction.cond(c) {
      // The bound name and the returned name must be equal, so `Success(x) => Right(y)` is
      // rejected.
      case Case(
            Pat.Extract.After_4_6_0(Term.Name("Success"), Pat.ArgClause(List(Pat.Var(success)))),
            None,
            Term.Apply.After_4_6_0(Term.Name("Right"), Term.ArgClause(List(right: Term.Name), None))
          ) if success.value == right.value =>
        true
    }
  }

  // Matches `case Failure(e) => Left(e)`
  private object FailureLeft {
    def unapply(c: Case): Boolean = PartialFunction.cond(c) {
      // As with Success, the name bound in Failure must be the one passed to Left.
      case Case(
            Pat.Extract.After_4_6_0(Term.Name("Failure"), Pat.ArgClause(List(Pat.Var(failure)))),
            None,
            Term.Apply.After_4_6_0(Term.Name("Left"), Term.ArgClause(List(left: Term.Name), None))
          ) if failure.value == left.value =>
        true
    }
  }
}
