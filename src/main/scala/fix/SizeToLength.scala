package fix

import scalafix.v1._
import scala.meta._

class SizeToLength extends SemanticRule("SizeToLength") {

  override def fix(implicit doc: SemanticDocument): Patch = {
    val pf: PartialFunction[Tree, Patch] = {
      case Term.Select(obj, size @ Term.Name("size")) =>
        val p = Patch.replaceTree(size, "length")
        // Only rewrite when the receiver is a String or an Array
        val sigPf: PartialFunction[Signature, Patch] = {
          case ValueSignature(TypeRef(_, symbol, targs))
              if (symbol.normalized.value == "scala.Predef.String." && targs.isEmpty) =>
            p
          case ValueSignature(TypeRef(_, symbol, targs))
              if (symbol.normalized.value == "scala.Array." && targs.size == 1) =>
            p
        }
        // Receivers with no symbol, no info or an unmatched signature give None, which becomes an
        // empty patch.
        obj
          .symbol(doc)
          .info(doc)
          .flatMap(i => PartialFunction.condOpt(i.signature)(sigPf))
          .asPatch
    }
    // Every matching selection in the tree yields its own patch, and these are merged into one.
    doc.tree.collect(pf).asPatch
  }
}
