/*
 * Turns a Pedido into JSON through Gson's streaming JsonWriter. The order becomes one object
 * holding its scalar fields, with its three dates formatted by Utils.formatarDate. The cliente
 * becomes a nested object with only id and cpf_cnpj. Each ItemPedido becomes an entry of the
 * itensPedido array, with its produto, cliente and pedido each written as a small object carrying
 * only the id.
 */
package br.com.cylavo.promoter.serializador;

import br.com.cylavo.promoter.model.ItemPedido;
import br.com.cylavo.promoter.model.Pedido;
import br.com.cylavo.promoter.utils.Utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PedidoSerializer extends TypeAdapter<Pedido> {

    /**
     * Writes every key in a fixed order in a single pass. getCliente(), getItensPedido() and, for
     * each item, getProduto(), getCliente() and getPedido() are dereferenced with no null check,
     * so the Pedido must have all of them set or the writer stops partway through an object.
     */
    @Override
    public void write(JsonWriter writer, Pedido pedido) throws IOException {

        writer.beginObject();

        writer.name("id");
        writer.value(pedido.getId());

        writer.name("codigo");
        writer.value(pedido.getCodigo());

        writer.name("dataEntrega");
        // The pattern gives a 14-character string with no separators: a four-digit year, then two
        // digits each for month, day, 24-hour hour, minute and second.
        writer.value(Utils.formatarDate(pedido.getDataEntrega(), "yyyyMMddHHmmss"));

        writer.name("horaInicio");
        writer.value(Utils.formatarDate(pedido.getHoraInicio(), "yyyyMMddHHmmss"));

        writer.name("horaFim");
        writer.value(Utils.formatarDate(pedido.getHoraFim(), "yyyyMMddHHmmss"));

        writer.name("totalDesconto");
        writer.value(pedido.getTotalDesconto());

        writer.name("totalTroca");
        writer.value(pedido.getTotalTroca());

        writer.name("totalPerda");
        writer.value(pedido.getTotalPerda());

        writer.name("totalPedido");
        writer.value(pedido.getTotalPedido());

        writer.name("observacoes");
        writer.value(pedido.getObservacoes());

        //cliente
        writer.name("cliente");
        // Only the two identifying fields of the cliente go out, and this one key is snake_case
        // while the other keys are camelCase.
        writer.beginObject();
        writer.name("id");
        writer.value(pedido.getCliente().getId());
        writer.name("cpf_cnpj");
        writer.value(pedido.getCliente().getCpfCnpj());
        writer.endObject();

        // itensPedido
        writer.name("itensPedido");
        writer.beginArray();
        // An empty item list yields "itensPedido": [] and the rest of the object is still written.
        for (ItemPedido item : pedido.getItensPedido()) {
            writer.beginObject();

            writer.name("id");
            writer.value(item.getId());
            writer.name("quantidade");
            writer.value(item.getQuantidade());
            writer.name("troca");
            writer.value(item.getTroca());

            writer.name("perda");
            writer.value(item.getPerda());
            writer.name("preco");
            writer.value(item.getPreco());
            writer.name("precoComDesconto");
            writer.value(item.getPrecoComDesconto());
            writer.name("percentualDesconto");
            writer.value(item.getPercentualDesconto());
            writer.name("valorDesconto");
            writer.value(item.getValorDesconto());
            writer.name("estoque");
            writer.value(item.getEstoque());
            writer.name("total");
            writer.value(item.getTotal());

            // Produto
            writer.name("produto");
            // Related entities are written by id only, so item.getPedido(), which leads back to an
            // order, does not make the writer descend into the full order graph again.
            writer.beginObject();

            writer.name("id");
            writer.value(item.getProduto().getId());
            writer.endObject();

            // Cliente
            writer.name("cliente");
            writer.beginObject();

            writer.name("id");
            writer.value(item.getCliente().getId());
            writer.endObject();

            // Pedido
            writer.name("pedido");
            writer.beginObject();

            writer.name("id");
            writer.value(item.getPedido().getId());
            writer.endObject();

            writer.endObject();
        }
        writer.endArray();

        writer.endObject();


    }

    @Override
    public Pedido read(JsonReader reader) throws IOException {
        return null;
    }
}
